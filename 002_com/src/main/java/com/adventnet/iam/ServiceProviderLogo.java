package com.adventnet.iam;

import java.util.Map;

/**
 * Represents a ServiceProviderLogo that is managed by Accounts.
 *
 */
public class ServiceProviderLogo extends VO {

    /**
     * App Id of the service provider. 
     */
    private String appid;

    /**
     * Created time of the service provider app logo in milli seconds. 
     */
    private long createdTime;

    /**
     * Last modified time of the service provider app logo in milli seconds. 
     */
    private long modifiedTime;

    /**
     * Creates an empty ServiceProviderLogo object.
     */
    public ServiceProviderLogo() {
        super();
    }

    /**
     * Creates a ServiceProviderLogo object with input data.
     * @param data input data
     */
    public ServiceProviderLogo(Map<String, Object> data) {
        super(data);
        // Assigns fields only after super(data) returns and the field declarations have been
        // applied.
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        // The times here have no -1 marker: with a null map they stay 0.
        if (data != null) {
            this.appid = (String) data.get("APPID");
            this.createdTime = getLong(data.get("CREATED_TIME"));
            this.modifiedTime = getLong(data.get("MODIFIED_TIME"));
        }
        super.initialize(data);
    }

    /**
     * Fetches the App Id of the service provider app logo.
     *
     * @return the appId
     */
    public String getAppId() {
        return appid;
    }

    /**
     * Fetches created time of the service provider app logo.
     *
     * @return the createdTime
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Fetches last modified time of the service provider app logo.
     *
     * @return the modifiedTime
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

}
