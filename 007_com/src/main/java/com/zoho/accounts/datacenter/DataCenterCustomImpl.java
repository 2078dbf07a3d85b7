/*
 * Provides the default per-data-center customization hooks and picks which implementation class to
 * use. getInstance resolves the current DataCenter from the "de.name" configuration and loads that
 * data center's class by reflection. Both the DataCenter and the instance are cached in statics.
 * Many hooks here return fixed values (false, true, null, empty or the input) and the org-transfer
 * methods throw Unsupported Operation. Migration import re-encrypts TOTP secrets, TFA reset
 * rewrites the user's preference, and the MDM check compares two ids.
 */
package com.zoho.accounts.datacenter;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.conf.Configuration;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.internal.HandlerInfo;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCenterCustomImpl {
    
    private static final Logger LOGGER = Logger.getLogger(DataCenterCustomImpl.class.getName());
    /**
     * Set once by getInstance; if reflection fails it stays null, so later calls try again.
     */
    private static DataCenterCustomImpl instance = null;
    
    /**
     * Resolved on first use from configuration and never reset afterwards.
     */
    private static DataCenter currentDataCenter = null;
    
    public static enum DCCustomization {
        SKIP_MOBILE_FACTOR_VALIDATION,
        SKIP_VERIFIED_RECOVERY_NUMBER_CHECK,
        USER_RECOVERY_TFA_MOBILE_PREFERENCE,
        USER_TFA_RESET,
        RECOVERY_MOBILE_MIG_IMPORT,
        USER_TOTP_MIG_IMPORT,
        USERDEVICE_TOTP_MIG_IMPORT,
        MOBILE_SCREENNAME_MIG_IMPORT,
        MOBILE_NUMBER_OPERATION_SMS_ALERT,
        DC_ADMIN_PANEL,
        DISABLE_AUTHORIZE_PAGE;
    }

    /**
     * In this default implementation every customization reports as disabled.
     */
    public boolean isCustomizationEnabled(DCCustomization customization) {
        return false;
    }

    public void handleResourceCustomization(HandlerInfo handlerInfo, String resourceType) {

    }

    /**
     * Applies the given tasks in order; tasks other than the two TOTP imports fall through the
     * switch, and a null builder or task array does nothing.
     */
    public void handleDCMigrationImport(AccountsProto.Account.User.Builder userBuilder,DCCustomization... tasks) throws Exception{

        if (userBuilder != null && tasks != null) {
            for (DCCustomization task : tasks) {
                switch (task) {
                    case USER_TOTP_MIG_IMPORT: {
                        List<AccountsProto.Account.User.UserSecretKey> usrSecKeys = userBuilder.getUserSecretKeyList();
                        // The key list is read first and the builder emptied, then every key is
                        // added back. A key whose secret passes Util.isValid goes back
                        // EAR-encrypted; any other key goes back unchanged.
                        userBuilder.clearUserSecretKey();
                        if (usrSecKeys != null) {
                            for (AccountsProto.Account.User.UserSecretKey secKey : usrSecKeys) {
                                AccountsProto.Account.User.UserSecretKey.Builder usk = secKey.toBuilder();
                                String decryptedKey = usk.getSecretKey();
                                if (Util.isValid(decryptedKey)) {
                                    // User secret keys use the "recovery_secret" label, while
                                    // device secrets below use the device TOTP label.
                                    String encKey = CryptoUtil.EAREncrypt("recovery_secret", decryptedKey, false);
                                    usk.setSecretKey(encKey);
                                }
                                userBuilder.addUserSecretKey(usk);
                            }
                        }
                        break;
                    }
                    case USERDEVICE_TOTP_MIG_IMPORT: {
                        List<AccountsProto.Account.User.UserDevice> devices = userBuilder.getUserDeviceList();
                        if (devices != null) {
                            // Devices are cleared and re-added the same way, each valid device
                            // secret encrypted under DEVICE_TOTP_SECRET_LABEL.
                            userBuilder.clearUserDevice();
                            for (AccountsProto.Account.User.UserDevice device : devices) {
                                AccountsProto.Account.User.UserDevice.Builder deviceBuilder = device.toBuilder();
                                String decryptedKey = deviceBuilder.getSecretKey();
                                if (Util.isValid(decryptedKey)) {
                                    String encKey = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.DEVICE_TOTP_SECRET_LABEL.getLabel(), decryptedKey, false);
                                    deviceBuilder.setSecretKey(encKey);
                                }
                                userBuilder.addUserDevice(deviceBuilder);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
    public boolean handleDCFallbackMFAModes(User user, AuthModesManager modesManager, String recoveryPrimaryID) {
        return false;
    }
    
    public void handleUserResourceOperation(DCCustomization task, User user) throws IAMException {
        if(task != null && user != null) {
            switch(task) {
                case USER_TFA_RESET: {
                    // TFA reset writes a preference with TFA status 0 and preference option -1 for
                    // the user; other tasks, or a null task or user, do nothing.
                    RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
                    break;
                }
            }
        }
    }
    
    public boolean isAnnouncementRequired(User user, HttpServletRequest request, SignInParams params , String announcementName)
	{
		return true;
	}
    public boolean isOneAuthAllowed(User user) {
        return true;
    }
    
    public boolean checkUserMDMSanity(String deviceZaid, String userZaid) {
        // True only when both ids are valid and exactly equal; the comparison is case-sensitive.
        return Util.isValid(deviceZaid) && Util.isValid(userZaid) && deviceZaid.equals(userZaid);
    }

    public Map<String, Object> getTplScreenContent(User user, AccountsInternalConst.ScreenFileTemplate template) {
        return null;
    }

    public JSONObject preCheckForUserOrgTransfer(JSONObject zoidVsZuids) throws IAMException {
        // The default data center supports no org transfer, so this and the next two methods
        // always throw Z101.
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public JSONObject reNotifyUserDataTransfer(JSONObject zuidVsReinitAppIds, boolean forceReinit) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    public JSONObject transferOrgUsersToOrg(JSONArray transferData) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

    /**
     * The custom attributes that an OIDC sign-in adds for the data center; none by default.
     */
    public JSONObject getOIDCCustomAttributesData(OIDCHandler oidcHandler, Map<String, String> userDataMap, JSONObject oidcDetails, OIDCAuthentication oidcAuth) {
        return new JSONObject();
    }

    /**
     * The service URL that an OIDC sign-in goes on to; unchanged by default.
     */
    public String handleOIDCCustomURLValidation(String serviceUrl, JSONObject oidcDetails) {
        return serviceUrl;
    }

    /**
     * Adds the launch parameter of the request to the URL; the default data center adds none.
     */
    public void addLaunchParamInURL(StringBuilder urlBuilder, String launchParam, HttpServletRequest request) {
    }
    
    public static DataCenterCustomImpl getInstance() {
        if (instance == null) {
            synchronized (DataCenterCustomImpl.class) {
                if(instance == null) {
                    try {
                        // The class name comes from the current DataCenter; on any failure the
                        // error is logged and null is returned.
                        instance = (DataCenterCustomImpl)Class.forName(getCurrentImplementation()).newInstance();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, null, e);
                    }
                }
            }
        }
        return instance;
    }
    public static enum DataCenter {
        /**
         * DEFAULT maps to this class itself and to the "DEV" deployment.
         */
        DEFAULT(DataCenterCustomImpl.class.getName(),"DEV"),
        NIC("com.zoho.accounts.datacenter.nic.NICDataCenterImpl", "NICLabs1","IN2NIC","IN1NIC","NCC1","NCC2");

        private String[] deployments;
        private String implClz;

        DataCenter(String implClz, String... deployments) {
            this.implClz = implClz;
            this.deployments = deployments;
        }

        /**
         * Deployment names are compared case-insensitively against every name of the constant.
         */
        public boolean contains(String deploymentName) {
            for (String deployment : deployments) {
                if (deployment.equalsIgnoreCase(deploymentName)) {
                    return true;
                }
            }
            return false;
        }

        public String getCustomImplementation() {
            return implClz;
        }

        /**
         * Returns the first constant listing the name, e.g. "in2nic" matches "IN2NIC" in the
         * non-default constant; a null, invalid or unlisted name gives DEFAULT.
         */
        public static DataCenter getDataCenter(String value) {
            if (Util.isValid(value)) {
                for (DataCenter dep : DataCenter.values()) {
                    if (dep.contains(value)) {
                        return dep;
                    }
                }
            }
            return DEFAULT;
        }
    }

    private static String getCurrentImplementation() {
        return getCurrentDataCenter().getCustomImplementation();
    }

    public static DataCenter getCurrentDataCenter() {
        if (currentDataCenter == null) {
            // Without a "de.name" setting the name is null, which resolves to DEFAULT.
            String deploymentName = Configuration.getString("de.name", null);
            currentDataCenter = DataCenter.getDataCenter(deploymentName);
        }
        return currentDataCenter;
    }
}
