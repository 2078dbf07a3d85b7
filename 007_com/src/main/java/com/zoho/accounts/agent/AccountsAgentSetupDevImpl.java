package com.zoho.accounts.agent;

import com.adventnet.iam.CryptoUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.RedisMessageProto;

/**
 * The agent setup of a development server, or of a grid start, where encryption at rest is off:
 * values are encrypted with the local key of their label (CryptoUtil) instead, the same key for
 * every service.
 */
public class AccountsAgentSetupDevImpl extends AccountsAgentSetup {

	@Override
	public String encrypt(String keyToken, String serviceName, String plainText, boolean isSearchable) throws Exception {
		return CryptoUtil.encrypt(keyToken, plainText);
	}

	@Override
	public String decrypt(String keyToken, String serviceName, String cipherText, boolean isSearchable) throws Exception {
		return CryptoUtil.decrypt(keyToken, cipherText);
	}

	@Override
	public void sendMessage(RedisMessageProto.IAMNotification... notifications) {
		if (RedisMessageInterface.isInited()) {
			RedisMessageInterface.getInstance().sendMessage(notifications);
		}
	}
}
