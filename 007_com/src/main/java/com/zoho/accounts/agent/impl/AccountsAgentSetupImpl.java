/*
 * Default agent: encrypt and decrypt delegate to EncryptAgent's common-key methods, and
 * notifications are forwarded to RedisMessageInterface.
 */
package com.zoho.accounts.agent.impl;

import com.zoho.accounts.agent.AccountsAgentSetup;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.resource.RedisMessageProto;

public class AccountsAgentSetupImpl extends AccountsAgentSetup {

    @Override
    public String encrypt(String keyToken, String serviceName, String plainText, boolean isSearchable) throws Exception {
        return EncryptAgent.getInstance().encryptWithCommonKey(keyToken, serviceName, plainText, isSearchable);
    }

    @Override
    public String decrypt(String keyToken, String serviceName, String cipherText, boolean isSearchable) throws Exception {
        return EncryptAgent.getInstance().decryptWithCommonKey(keyToken, serviceName, cipherText, isSearchable);
    }

    @Override
    public void sendMessage(RedisMessageProto.IAMNotification... notifications) {
        // If the messaging interface is not initialized, notifications are dropped without an
        // error.
        if (RedisMessageInterface.isInited()) {
            RedisMessageInterface.getInstance().sendMessage(notifications);
        }
    }
}
