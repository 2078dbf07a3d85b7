/*
 * Checks that the KMS agent takes its master key and IV from the provider class named in
 * accounts.ear.kek.provider, and that getMaster fails until that provider has an IV.
 * TestKEKProvider returns a fixed key, counts key reads, and returns its IV only after
 * generateEARMasterKey.
 */
package com.zoho.accounts.onprem.internal.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zoho.ear.agent.kmsagent.util.KMSAgentConfiguration;
import com.zoho.ear.agent.kmsagent.util.KMSAgentMaster;
import com.zoho.ear.common.util.EARException;

import org.junit.After;
import org.junit.Test;

/**
 * The EAR master key as on-premise setup wires it: the KEK provider class named by
 * accounts.ear.kek.provider gives the key and IV that the KMS agent uses.
 */
public class IAMKEKProviderTest {

    static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes();
    static final byte[] IV = "fedcba9876543210".getBytes();
    /**
     * These are static so every TestKEKProvider instance shares them; they are never reset, so the
     * count of 2 below assumes one run per JVM.
     */
    static boolean ivWritten = false;
    static int keyReads = 0;

    public static class TestKEKProvider extends IAMKEKProvider {
        @Override
        public byte[] getKEKMasterKey() {
            keyReads++;
            return KEY;
        }

        @Override
        public byte[] getKEKMasterKeyIV() {
            return ivWritten ? IV : null;
        }

        @Override
        public void generateEARMasterKey() {
            ivWritten = true;
        }
    }

    @After
    public void clear() {
        // Cleared so no later test picks up the test provider.
        System.clearProperty("accounts.ear.kek.provider");
    }

    @Test
    public void masterKeyComesFromTheConfiguredProviderOnceKeyAndIvAreThere() throws Exception {
        System.setProperty("accounts.ear.kek.provider", TestKEKProvider.class.getName());
        KMSAgentConfiguration.setKMSMasterInterfaceClass(IAMKEKProvider.getKEKProviderClassName());
        try {
            KMSAgentConfiguration.getMaster();
            fail("a provider without its IV gives no master key");
        } catch (EARException expected) {
        }
        // ivWritten is static, so this also sets the IV for the provider instance the agent uses.
        IAMKEKProvider.getInstance().generateEARMasterKey();
        KMSAgentMaster master = KMSAgentConfiguration.getMaster();
        assertArrayEquals(KEY, master.getMasterKey(false));
        assertArrayEquals(IV, master.getMasterIv(false));
        // One read happens in the failed getMaster and one in the successful one.
        assertEquals("the key is read again after the failed attempt", 2, keyReads);
    }
}
