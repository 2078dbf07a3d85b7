/*
 * Implements the agent setup hooks. Encryption and decryption are delegated to the shared
 * EncryptAgent instance's common-key methods, and notifications are forwarded to the Redis
 * messaging interface.
 */
package com.zoho.accounts.agent.impl;

import com.zoho.accounts.agent.AccountsAgentSetup;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.resource.RedisMessageProto;

public class AccountsAgentSetupImpl extends AccountsAgentSetup
{
	public String encrypt(String keyToken, String serviceName, String plainText, boolean isSearchable) throws Exception
	{
		return EncryptAgent.getInstance().encryptWithCommonKey(keyToken, serviceName, plainText, isSearchable);
	}
	public String decrypt(String keyToken, String serviceName, String cipherText, boolean isSearchable) throws Exception
	{
		return EncryptAgent.getInstance().decryptWithCommonKey(keyToken, serviceName, cipherText, isSearchable);
	}
	public void sendMessage(RedisMessageProto.IAMNotification... message)
	{
		// If the messaging interface has not been initialised, the messages are dropped without an
		// error, so the caller gets no sign that nothing was sent.
		if(RedisMessageInterface.isInited())
		{
			RedisMessageInterface.getInstance().sendMessage(message);
		}
	}

}
