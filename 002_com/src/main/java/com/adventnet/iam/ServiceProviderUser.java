package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * One zid with its ZidType, enable flag and timestamps. A -1 in enabled, createdTime or
 * modifiedTime marks a value never set, and getData leaves it out.
 */
public class ServiceProviderUser extends VO {

    /**
     * User identifier of the service provider user. 
     */
    private String zid = null;

    /**
     * Flag to indicate whether the user is enabled or not.
     */
    private int enabled = -1;

    /**
     * Represents created time in milli seconds.
     */
    private long createdTime = -1;

    /**
     * Represents last modified time in milli seconds.
     */
    private long modifiedTime = -1;

    /**
     * Represents type of the service provider user.
     */
    private AccountsConstants.ZidTypes zidType = null;

    /**
     * Creates an empty ServiceProviderUser object.
     */
    public ServiceProviderUser() {

    }

    /**
     * Creates a ServiceProviderUser object with the given input parameters.
     * @param zid zid of the service provider user
     * @param zidType zid type of the service provider user
     */
    public ServiceProviderUser(String zid, AccountsConstants.ZidTypes zidType) {
        super();
        this.zid = zid;
        this.zidType = zidType;
        // A user built from a zid starts enabled; the no-argument constructor leaves enabled at
        // -1.
        this.enabled = 1;
    }

    public ServiceProviderUser(Map<String, Object> data) {
        super(data);
        // Assigns fields once super(data) has returned and the field defaults have been applied.
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        if (data != null) {
            this.zid = (String) data.get("ZID");
            this.zidType = AccountsConstants.ZidTypes.getZidType(getInteger(data.get("ZID_TYPE")));
            // After a non-null map, enabled is 0 or 1, so ENABLED is always written back.
            this.enabled = getBoolean(data.get("ENABLED")) ? 1 : 0;
            this.createdTime = getLong(data.get("CREATED_TIME"));
            this.modifiedTime = getLong(data.get("MODIFIED_TIME"));
        }
        super.initialize(data);
    }

    /**
     * Fetches zid of this service provider user.
     *
     * @return zid of the service provider user
     */
    public String getZid() {
        return zid;
    }

    /**
     * Fetches zid type of this service provider user.
     *
     * @return zid type of this service provider user
     */
    public AccountsConstants.ZidTypes getZidType() {
        return zidType;
    }

    /**
     * Updates "enabled" for this service provider user.
     *
     * @param isEnabled "isEnabled" to be set
     */
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled ? 1 : 0;
    }

    /**
     * Fetches "enabled" for this service provider user.
     *
     * @return "enabled" for this service provider user
     */
    public int getEnabled() {
        return enabled;
    }

    /**
     * Returns "true" if this user is enabled, false otherwise.
     *
     * @return false if not enabled, true otherwise
     */
    public boolean isEnabled() {
        // Only 1 counts as enabled; -1 reads as false.
        return this.enabled == 1 ? true : false;
    }

    /**
     * Fetches created time of this service provider user.
     *
     * @return created time
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Fetches last modified time of this service provider user.
     *
     * @return last modified time
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Returns a map of details of ServiceProviderUser object.
     *
     * @return ServiceProviderUser object details
     */
    @Override
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<>();
        if (IAMUtil.isValid(this.zid)) {
            data.put("ZID", this.zid);
        }
        if (this.zidType != null) {
            // Written as the type code from getType; initialize maps it back with getZidType.
            data.put("ZID_TYPE", this.zidType.getType());
        }
        if (this.enabled != -1) {
            data.put("ENABLED", this.enabled);
        }
        if (this.createdTime != -1) {
            data.put("CREATED_TIME", this.createdTime);
        }
        if (this.modifiedTime != -1) {
            data.put("MODIFIED_TIME", this.modifiedTime);
        }
        return data;
    }
}
