/*
 * Stand-in for the encryption-at-rest library's agent configuration (com.zoho.ear), which no
 * registry serves. Only the stand-alone mode is there: the master key comes from this JVM's
 * KMSAgentMasterInterface class (KMSAgentConfiguration), not from a key management server.
 */
package com.zoho.ear.common.util;

public class AgentConfiguration {

    private static volatile boolean standAloneMode;

    public static void setStandAloneMode(boolean standAlone) {
        standAloneMode = standAlone;
    }

    public static boolean isStandAloneMode() {
        return standAloneMode;
    }
}
