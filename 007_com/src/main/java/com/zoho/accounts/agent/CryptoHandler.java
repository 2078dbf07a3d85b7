package com.zoho.accounts.agent;

/**
 * The agent's encryption at rest: encrypts and decrypts with the keys of a key label of a service,
 * through the configured AccountsAgentSetup.
 */
public class CryptoHandler {

	private static final CryptoHandler INSTANCE = new CryptoHandler();

	public static CryptoHandler getInstance() {
		return INSTANCE;
	}

	public String encrypt(String keyLabel, String serviceName, String plainText, boolean isSearchable) throws Exception {
		return AccountsAgentSetup.getInstance().encrypt(keyLabel, serviceName, plainText, isSearchable);
	}

	public String decrypt(String keyLabel, String serviceName, String cipherText, boolean isSearchable) throws Exception {
		return AccountsAgentSetup.getInstance().decrypt(keyLabel, serviceName, cipherText, isSearchable);
	}
}
