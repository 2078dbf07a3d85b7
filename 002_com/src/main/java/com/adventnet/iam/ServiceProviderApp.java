package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents Service Provider Application that is managed by Accounts Federation
 *
 */
public class ServiceProviderApp extends VO {

    /**
     * Logger for logging messages. 
     */
    private static final Logger LOGGER = Logger.getLogger(ServiceProviderApp.class.getName());

    /**
     * Zaid is the unique identifier of the Org in Accounts. 
     */
    private String zaid = null;

    /**
     * Zaaid is the unique identifier of the app in Accounts. 
     */
    private String zaaid = null;

    /**
     * appId is the Service Provider Id of the app.
     */
    private String appId = null;

    /**
     * Org Type
     */
    private int orgType = -1;

    /**
     * App Name is the name of this partner application.
     */
    private String appName = null;

    /**
     * Description of this partner application.
     */
    private String description = null;

    /**
     * App type of the partner application.
     */
    private AccountsConstants.IDPAppType appType = null;

    /**
     * Flag to indicate whether the application is enabled or not.
     */
    private int enabled = -1;

    /**
     * Created time of the application.
     */
    private long createdTime = -1;

    /**
     * Last modified time when the application details were last changed.
     */
    private long modifiedTime = -1;

    /**
     * Holds the list of SAML service provider attributes associated with this service provider.
     */
    private List<ServiceProviderAttribute> spAttrs = null;

    /**
     * List of service provider application URL information.
     */
    private List<ServiceProviderAppURL> spAppURLs = null;

    /**
     * Holds the object of service provider logo information.
     */
    private ServiceProviderLogo spLogo = null;

    /**
     * holds the value of initializing the service provider attribute list. 
     * It is set as true only after the data is populated for the first time.
     */
    private boolean samlAttrsInit = false;

    /**
     * holds the value of initializing the service provider logo. It is set as true only after the data is populated for the first time.
     */
    private boolean spLogoInit = false;

    /**
     * Creates an empty ServiceProviderApp object.
     */
    public ServiceProviderApp() {
        // Leaves every field at its unset marker: null, or -1 for orgType, enabled and the two
        // times.
        super();
    }

    /**
     * Creates a ServiceProviderApp object with input parameters.
     *
     * @param appName name of the service provider application.
     * @param description description of the service provider application.
     * @param appType service provider application type.
     */
    public ServiceProviderApp(String appName, String description, AccountsConstants.IDPAppType appType) {
        super();
        setAppName(appName);
        setDescription(description);
        setAppType(appType);
        // Only this constructor starts an app as enabled. The no-argument one leaves enabled at
        // -1, which isEnabled reports as false and getData leaves out.
        this.enabled = 1;
    }

    /**
     * Creates a ServiceProviderApp object with given input data.
     *
     * @param data input data.
     */
    @SuppressWarnings("unchecked")
    public ServiceProviderApp(Map<String, Object> data) {
        super(data);
        // Java applies this class's field defaults (null, -1) only after super(data) returns, so
        // fields are assigned here, once those defaults are in place.
        initialize(data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initialize(Map<String, Object> data) {
        // A null map skips every assignment here but is still passed on to super.initialize below.
        if (data != null) {
            // Each id is cast to String, so a numeric value under these keys throws
            // ClassCastException.
            this.zaid = (String) data.get("ZAID");
            this.zaaid = (String) data.get("ZAAID");
            this.appId = (String) data.get("APPID");
            this.orgType = getIntValue(data.get("ORG_TYPE"));
            this.appName = (String) data.get("APP_NAME");
            this.description = (String) data.get("DESCRIPTION");
            this.appType = AccountsConstants.IDPAppType.getIDPAppType(getInteger(data.get("APP_TYPE")));
            // After a non-null map, enabled is always 0 or 1, never -1, so getData writes ENABLED
            // even if the map had no such key.
            this.enabled = getBoolean(data.get("ENABLED")) ? 1 : 0;
            // The list is looked up under the class-name key first, and under SP_APP_URLS only
            // when that gives null. The cast is unchecked, so elements of another type fail only
            // when read as ServiceProviderAppURL.
            this.spAppURLs = (List<ServiceProviderAppURL>) data.get("com.adventnet.iam.ServiceProviderAppURL");
            this.spAppURLs = (spAppURLs == null) ? (List<ServiceProviderAppURL>) data.get("SP_APP_URLS") : spAppURLs;
            this.createdTime = getLong(data.get("CREATED_TIME"));
            this.modifiedTime = getLong(data.get("MODIFIED_TIME"));
        }
        // Runs after this class's fields are set, and for a null map as well.
        super.initialize(data);
    }

    /**
     * Fetches zaid for this service provider application.
     *
     * @return zaid
     */
    public String getZaid() {
        return zaid;
    }

    /**
     * Fetches zaaid for this service provider application.
     *
     * @return zaaid
     */
    public String getZaaid() {
        return zaaid;
    }

    /**
     * Fetches the org type for this service provider application.
     *
     * @return orgType
     */
    public int getOrgType() {
        return orgType;
    }

    /**
     * Fetches the service provider Id for this application.
     *
     * @return service provider Id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Updates application name for this service provider application.
     *
     * @param appName application name to be set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Fetches the application name of this service provider application.
     *
     * @return application name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Updates the description for this service provider application.
     *
     * @param description description to be set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Fetches the description of this service provider application.
     *
     * @return description for this application
     */
    public String getDescription() {
        return description;
    }

    /**
     * Updates app type for this service provider application.
     *
     * @param appType appType to be set
     */
    public void setAppType(AccountsConstants.IDPAppType appType) {
        this.appType = appType;
    }

    /**
     * Fetches the application type for this service provider application.
     *
     * @return application type
     */
    public AccountsConstants.IDPAppType getAppType() {
        return appType;
    }

    /**
     * Updates "enabled" for this service provider application.
     *
     * @param isEnabled "isEnabled" to be set
     */
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled ? 1 : 0;
    }

    /**
     * Fetches "enabled" for this service provider application.
     *
     * @return "enabled" for this application
     */
    public int getEnabled() {
        return enabled;
    }

    /**
     * Returns "true" if this app is enabled, false otherwise.
     *
     * @return false if not enabled, true otherwise
     */
    public boolean isEnabled() {
        return this.enabled == 1 ? true : false;
    }

    /**
     * Fetches created time of this service provider application.
     *
     * @return created time of this application
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Fetches last modified time of this service provider application.
     *
     * @return last modified time of this application
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Fetches default service provider app URL for the application.
     *
     * @return default serviceProviderAppURL
     */
    public ServiceProviderAppURL getDefaultServiceProviderAppURL() {
        // A single URL is returned whether or not it is flagged default. With two or more, the
        // first flagged one in list order wins: for [a, b default, c default] the result is b.
        // Null comes back for a null or empty list, or when none of several URLs is flagged.
        List<ServiceProviderAppURL> spAppURLList = getAllServiceProviderAppURLs();
        if (spAppURLList != null && !spAppURLList.isEmpty()) {
            if (spAppURLList.size() == 1) {
                return spAppURLList.get(0);
            } else {
                for (ServiceProviderAppURL spAppURL : spAppURLList) {
                    if (spAppURL.isDefaultURL()) {
                        return spAppURL;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fetches all service provider app URLs of this service provider application.
     *
     * @return all service Provider App URLs
     */
    public List<ServiceProviderAppURL> getAllServiceProviderAppURLs() {
        // Returns the held list itself, so changes the caller makes show up in this app.
        return spAppURLs;
    }

    /**
     * Fetches SAML service provider attributes of this service provider application.
     *
     * @return service provider attributes
     */
    public List<ServiceProviderAttribute> getServiceProviderAttributes() {
        // Loaded on the first call. A completed fetch sets the flag even if it returned null, so
        // it is not repeated. A failed fetch is logged, leaves the flag false and returns null, so
        // the next call tries again.
        if (spAttrs == null && !samlAttrsInit) {
            try {
                // Uses this app's orgType, zaaid and appId. An app built with the name constructor
                // still has -1 and nulls in these fields.
                spAttrs = IAMProxy._getIAMInstance().getAppAccountVOAPI().getServiceProviderAttributes(getOrgType(), getZaaid(), getAppId());
                samlAttrsInit = true;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while fetching Service Provider Attributes", e);
            }
        }
        return spAttrs;
    }

    /**
     * Fetches logo information of this service provider application.
     *
     * @return service provider logo
     */
    public ServiceProviderLogo getServiceProviderLogo() {
        // Same load-once and retry-on-failure rule as getServiceProviderAttributes.
        if (spLogo == null && !spLogoInit) {
            try {
                spLogo = IAMProxy._getIAMInstance().getAppAccountVOAPI().getServiceProviderLogo(getOrgType(), getZaaid(), getAppId());
                spLogoInit = true;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while fetching Service Provider Logo", e);
            }
        }
        return spLogo;
    }

    /**
     * Returns a map of details of ServiceProviderApp object.
     *
     * @return ServiceProviderApp object details
     */
    @Override
    public Map<String, Object> getData() {
        // Builds a fresh map on each call. Fields that are null, -1 or fail IAMUtil.isValid are
        // left out. URLs, attributes and logo are never written.
        Map<String, Object> data = new HashMap<>();
        if (IAMUtil.isValid(this.zaid)) {
            data.put("ZAID", this.zaid);
        }
        if (IAMUtil.isValid(this.zaaid)) {
            data.put("ZAAID", this.zaaid);
        }
        if (this.orgType != -1) {
            data.put("ORG_TYPE", this.orgType);
        }
        if (IAMUtil.isValid(this.appId)) {
            data.put("APPID", this.appId);
        }
        if (IAMUtil.isValid(this.appName)) {
            data.put("APP_NAME", this.appName);
        }
        if (IAMUtil.isValid(this.description)) {
            data.put("DESCRIPTION", this.description);
        }
        if (this.appType != null) {
            // Written as its numeric code; initialize reads it back through getIDPAppType.
            data.put("APP_TYPE", this.appType.getAppType());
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
