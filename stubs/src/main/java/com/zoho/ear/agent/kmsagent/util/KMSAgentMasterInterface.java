/*
 * Stand-in for the encryption-at-rest library's master key source (com.zoho.ear), which no
 * registry serves: the program's class that gives the master key in stand-alone mode.
 */
package com.zoho.ear.agent.kmsagent.util;

public interface KMSAgentMasterInterface {

    KMSAgentMaster getMasterKey();
}
