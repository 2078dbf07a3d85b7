package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single Service Provider Application URL
 *
 */
public class ServiceProviderAppURL extends VO {

    /**
     * App URL Id is the unique id of the service provider application URL in accounts.
     */
    private String urlId = null;

    /**
     * Represents service provider application URL.
     */
    private String redirectURL = null;

    /**
     * Represents whether this URL is the default URL or not.
     */
    private int isDefaultURL = -1;

    /**
     * Represents created time in milli seconds.
     */
    private long createdTime = -1;

    /**
     * Represents last modified time in milli seconds.
     */
    private long modifiedTime = -1;

    /**
     * Creates an empty ServiceProviderAppURL object.
     */
    public ServiceProviderAppURL() {
        super();
    }

    /**
     * Creates ServiceProviderAppURL object with given redirect URL.
     *
     * @param redirectURL redirect url of the service provider
     */
    public ServiceProviderAppURL(String redirectURL) {
        super();
        // urlId stays null, so getData leaves out APP_URL_ID.
        this.redirectURL = redirectURL;
    }

    /**
     * Creates a ServiceProviderAppURL object.
     *
     * @param urlId id of the service provider app url
     * @param redirectURL redirect url of the service provider
     */
    public ServiceProviderAppURL(String urlId, String redirectURL) {
        super();
        this.urlId = urlId;
        this.redirectURL = redirectURL;
    }

    /**
     * Creates a ServiceProviderAppURL object with the given data.
     *
     * @param data data of the service provider application URL.
     */
    public ServiceProviderAppURL(Map<String, Object> data) {
        super(data);
        // Runs once super(data) has returned and the field defaults have been applied.
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        if (data != null) {
            this.urlId = (String) data.get("APP_URL_ID");
            this.redirectURL = (String) data.get("REDIRECT_URL");
            // After a non-null map this is always 0 or 1, never -1, so IS_DEFAULT is written back
            // even if the map lacked it.
            this.isDefaultURL = getBoolean(data.get("IS_DEFAULT")) ? 1 : 0;
            this.createdTime = getLong(data.get("CREATED_TIME"));
            this.modifiedTime = getLong(data.get("MODIFIED_TIME"));
        }
        super.initialize(data);
    }

    /**
     * Fetches URL Id for this application URL.
     *
     * @return urlId of this the application
     */
    public String getURLId() {
        return urlId;
    }

    /**
     * Updates redirect URL for this service provider application URL.
     *
     * @param redirectURL redirectURL
     */
    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    /**
     * Fetches redirect URL for this service provider application URL.
     *
     * @return redirect URL of this application
     */
    public String getRedirectURL() {
        return redirectURL;
    }

    /**
     * Updates whether this URL is default or not.
     *
     * @param isDefault flag to represent whether this is default URL
     */
    public void setIsDefaultUrl(boolean isDefault) {
        this.isDefaultURL = isDefault ? 1 : 0;
    }

    /**
     * Checks if this URL is default URL or not.
     *
     * @return true if this is default URL, false otherwise
     */
    public boolean isDefaultURL() {
        // Only 1 counts as default. A flag never set (-1) reads as not default, which matters when
        // ServiceProviderApp picks among two or more URLs.
        return this.isDefaultURL == 1 ? true : false;
    }

    /**
     * Fetches the created time of the service provider application URL.
     *
     * @return created time
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Fetches the last modified time of the service provider application URL.
     *
     * @return last modified time
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Returns map of details of ServiceProviderAppURL object.
     *
     * @return ServiceProviderAppURL object details
     */
    @Override
    public Map<String, Object> getData() {
        // Builds a fresh map on each call; invalid strings and -1 values are left out.
        Map<String, Object> data = new HashMap<>();
        if (IAMUtil.isValid(this.urlId)) {
            data.put("APP_URL_ID", this.urlId);
        }
        if (IAMUtil.isValid(this.redirectURL)) {
            data.put("REDIRECT_URL", this.redirectURL);
        }
        if (this.isDefaultURL != -1) {
            // Written as the int 1 or 0, while initialize reads it through getBoolean.
            data.put("IS_DEFAULT", this.isDefaultURL);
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
