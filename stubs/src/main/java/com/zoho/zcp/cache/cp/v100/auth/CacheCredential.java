/*
 * Stand-in for the cache connection-pool library's credentials (com.zoho.zcp), which no registry
 * serves: the read-only credential to start with, and the provider of fresh ones.
 */
package com.zoho.zcp.cache.cp.v100.auth;

public class CacheCredential {

    private final Credential readOnlyCredential;
    private final CredentialProvider credentialProvider;

    private CacheCredential(Builder builder) {
        this.readOnlyCredential = builder.readOnlyCredential;
        this.credentialProvider = builder.credentialProvider;
    }

    public Credential getReadOnlyCredential() {
        return readOnlyCredential;
    }

    public CredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public static class Builder {
        private Credential readOnlyCredential;
        private CredentialProvider credentialProvider;

        public Builder setReadOnlyCredential(Credential credential) {
            this.readOnlyCredential = credential;
            return this;
        }

        public Builder setCredentialProvider(CredentialProvider provider) {
            this.credentialProvider = provider;
            return this;
        }

        public CacheCredential build() {
            return new CacheCredential(this);
        }
    }
}
