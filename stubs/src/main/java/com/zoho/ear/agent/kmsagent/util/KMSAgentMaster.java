/*
 * Stand-in for the encryption-at-rest library's master key holder (com.zoho.ear), which no
 * registry serves: the master key and IV that data keys are derived from, and the pair the
 * searchable (deterministic) encryption uses.
 */
package com.zoho.ear.agent.kmsagent.util;

public class KMSAgentMaster {

    private final byte[] masterKey;
    private final byte[] masterIv;
    private final byte[] searchableKey;
    private final byte[] searchableIv;

    public KMSAgentMaster(byte[] masterKey, byte[] masterIv, byte[] searchableKey, byte[] searchableIv) {
        this.masterKey = masterKey.clone();
        this.masterIv = masterIv.clone();
        this.searchableKey = searchableKey.clone();
        this.searchableIv = searchableIv.clone();
    }

    public byte[] getMasterKey(boolean searchable) {
        return (searchable ? searchableKey : masterKey).clone();
    }

    public byte[] getMasterIv(boolean searchable) {
        return (searchable ? searchableIv : masterIv).clone();
    }
}
