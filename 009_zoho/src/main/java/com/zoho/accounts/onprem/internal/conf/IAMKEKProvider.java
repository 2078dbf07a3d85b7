/*
 * Supplies the key-encryption master key and IV used to build a KMS agent master. One provider is
 * created reflectively from a configurable class name and cached. getMasterKey then asks that
 * subclass for the key and IV bytes and caches the agent built from them, while subclasses supply
 * the key material and key generation.
 */
package com.zoho.accounts.onprem.internal.conf;

import com.zoho.ear.agent.kmsagent.util.KMSAgentMaster;
import com.zoho.ear.agent.kmsagent.util.KMSAgentMasterInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IAMKEKProvider implements KMSAgentMasterInterface {

    private static final Logger LOGGER = Logger
            .getLogger(IAMKEKProvider.class.getName());

    private static IAMKEKProvider instance = null;

    private static KMSAgentMaster kmsAgent = null;

    public static String getKEKProviderClassName() {
        return System.getProperty("accounts.ear.kek.provider",
                "com.zoho.accounts.onprem.internal.conf.LocalKEKProvider");
    }

    /**
     * Loads the class named by the system property, defaulting to LocalKEKProvider, which needs a
     * public no-argument constructor. If loading fails, the warning is logged, null is returned
     * and the next call tries again.
     */
    public static IAMKEKProvider getInstance() {
        if (instance == null) {
            synchronized (IAMKEKProvider.class) {
                try {
                    instance = (IAMKEKProvider) Class
                            .forName(getKEKProviderClassName()).newInstance();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,
                            "Exception while obtaing IAMKEKProvider", e);
                }
            }
        }
        return instance;
    }

    @Override
    public KMSAgentMaster getMasterKey() {
        // The agent is static and shared by every provider. While the key or IV is missing, null
        // is returned and the next call reads both again.
        if (kmsAgent == null) {
            byte[] masterKey = getKEKMasterKey();
            byte[] masterIv = getKEKMasterKeyIV();
            if (masterKey != null && masterIv != null) {
                // The same key and IV are passed for both pairs the agent takes.
                kmsAgent = new KMSAgentMaster(masterKey, masterIv, masterKey, masterIv);
            } else {
                LOGGER.log(Level.WARNING, "Master key or Master key IV is not found");
            }
        }
        return kmsAgent;
    }

    public abstract byte[] getKEKMasterKey();

    public abstract byte[] getKEKMasterKeyIV();

    public abstract void generateEARMasterKey();
}
