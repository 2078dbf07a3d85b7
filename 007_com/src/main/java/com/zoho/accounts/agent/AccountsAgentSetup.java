/*
 * Provides one lazily created agent for encryption, decryption and notifications. Configuration
 * chooses between the development class and a default implementation that is loaded by name.
 * Callers obtain it through getInstance() and then call its abstract methods.
 */
package com.zoho.accounts.agent;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.conf.Configuration;
import com.zoho.resource.RedisMessageProto;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AccountsAgentSetup {

    /**
     * This class is loaded by reflection from the name in getInstance().
     */
    private static final String IMPL = "com.zoho.accounts.agent.impl.AccountsAgentSetupImpl";
    private static final String DEV_IMPL = AccountsAgentSetupDevImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(AccountsAgentSetup.class.getName());

    private static AccountsAgentSetup instance = null;

    private static boolean isDevelopment() {
        // Development means non-production with disable.ear set, or production with is.startgrid
        // set; && binds tighter than ||.
        return !Configuration.getBoolean("production") && Configuration.getBoolean("disable.ear") || Configuration.getBoolean("production") && Configuration.getBoolean("is.startgrid");
    }

	public static AccountsAgentSetup getInstance() throws IAMException {
		// The null check is repeated under the class lock so that concurrent first callers create
		// a single instance. A load failure is logged and thrown as Z101, which leaves instance
		// null so the next call tries again.
		if (instance == null) {
			synchronized (AccountsAgentSetup.class) {
				if (instance == null) {
					String className = isDevelopment() ? DEV_IMPL : IMPL;
					try {
						instance = (AccountsAgentSetup) Class.forName(className).newInstance();
					}
					catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception when laoding instance for {0}, {1}", new Object[] { className, e });
						throw new IAMException(IAMException.IAMErrorCode.Z101, e);
					}
				}
			}
		}
		return instance;
	}

	public abstract String encrypt(String keyToken, String serviceName, String plainText, boolean isSearchable) throws Exception;
	public abstract String decrypt(String keyToken, String serviceName, String cipherText, boolean isSearchable) throws Exception;
	public abstract void sendMessage(RedisMessageProto.IAMNotification... notifications);
}
