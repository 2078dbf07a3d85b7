package com.zoho.accounts.handler;

import com.adventnet.iam.IAMProxy;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Handler for generating the secret key for the account.
 * Steps to be followed:
 * 1. Get the Key algorithm to generate the secret key. - Fetched using DO->Row->data.
 * 2. Use KeyGenerator and SecretKey for key generation.
 * 
 */
public class SecretKeyHandler {
	private static final Logger LOGGER = Logger.getLogger(SecretKeyHandler.class.getName());
	
	public static Row generateSecretKey(HandlerInfo handlerInfo) throws Exception {

        Row row = handlerInfo.getRow();
		// In migration mode the incoming key is kept as is instead of generating a new one.
		if ((URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode())
			|| ((handlerInfo.getURI() != null && handlerInfo.getURI().isMigrationMode()))) {
				return row;
		}
        AccountsDataObject.IAMAccountSecretKey sk = new AccountsDataObject.IAMAccountSecretKey(row);
        String algorithm = sk.getKeyAlgorithm();
        if(algorithm != null){
            // An unknown algorithm name makes getInstance throw NoSuchAlgorithmException. A null
            // algorithm leaves the row unchanged.
            KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
            SecretKey key = keyGen.generateKey();
            byte[] keyBytes = key.getEncoded();
            sk.setSecretKey(keyBytes);
        }
        return sk.getRow();
	}
	/**
     * Resource handler to get the previous secret key from the row and set it to the row along with a newly generated secret key.
     */
    public static Row addPreviousSecretKey(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        Object value = row.get(Accounts.RESOURCE.SECRETKEY.PREVIOUS_SECRET_KEY.column());
        // Only a ByteString previous key triggers a new key. Otherwise the row is returned
        // untouched.
        if(value != null && value instanceof ByteString){
            AccountsDataObject.IAMAccountSecretKey sk = new AccountsDataObject.IAMAccountSecretKey(row);
            byte[] psk = ((ByteString)value).toByteArray();
            sk.setPreviousSecretKey(psk);
            // A PUT's row holds the columns it sets: the algorithm is the key's as it was.
            if(sk.getKeyAlgorithm() == null && handlerInfo.getOldMessage() instanceof AccountsProto.Account.SecretKey){
                sk.getRow().set(Accounts.RESOURCE.SECRETKEY.KEY_ALGORITHM.column(), ((AccountsProto.Account.SecretKey) handlerInfo.getOldMessage()).getKeyAlgorithm());
            }
            // Replace the handler's row first so generateSecretKey reads the row that already
            // carries the previous key.
            handlerInfo.setRow(sk.getRow());
            row = generateSecretKey(handlerInfo);
        }
        
        return row;
    }

	/**
	 * Generate the SSO secret for the account     
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row generateAuthSecretKey(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		String domainName = ado.getIAMAuthDomain().getDomainName();

		String time=System.currentTimeMillis()+"";
		// Random salt so that the secret cannot be derived from the domain name and creation time
		byte[] randomBytes = new byte[32];
		new SecureRandom().nextBytes(randomBytes);
		String authSecret = CodecUtil.sha512Hex(new String[]{domainName +":"+time, Base64.getEncoder().encodeToString(randomBytes)});

		// A failure to store the domain to secret mapping is logged at FINE only; the secret is
		// still set on the row.
		try {
			AgentResource.getDomainVsAuthSecretURI(zaid, domainName).POST(AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret
					.newBuilder().setAccountName(domainName).setZaid(zaid).setAuthSecret(authSecret).build());
		} catch(Exception ex) {
			LOGGER.log(Level.FINE, null, ex);
		}
		row.set(Accounts.RESOURCE.AUTHSECRET.AUTH_SECRET.column(), authSecret);

		return row;
	}
	
	public static Row handleDeleteAuthSecretKey(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.AuthDomain.AuthSecret authSecret = (AccountsProto.Account.AuthDomain.AuthSecret) handlerInfo.getMessage();
		if(authSecret.getAuthSecret() != null) {
			// The mapping is addressed by zaid, domain name and secret together.
			AgentResource.getDomainVsAuthSecretURI(authSecret.getParent().getZaid(), authSecret.getParent().getDomainName(), authSecret.getAuthSecret()).DELETE();
		}
		return handlerInfo.getRow();
	}
	/**
	 * To notify the other services to clear the secret data that are stored.
	 * @param handlerInfo
	 */
	public static void notifySecretKeyChangeToServices(HandlerInfo handlerInfo) {
		try {
			Row row = handlerInfo.getRow();
			String keyLabel = (String) row.get(Accounts.RESOURCE.SECRETKEY.KEY_LABEL.column());
			// Without a key label there is nothing to name in the broadcast, so it is skipped.
			if (keyLabel == null) {
				LOGGER.log(Level.FINE, "IAM INFOOOOOOO - Unable to get the secret keylabel. Skipped to call the secretkey change notification API");
				return;
			}
			RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
			builder.setCreatedtime(System.currentTimeMillis());
			builder.setHandler("com.zoho.accounts.messaging.RedisMessageHandler");
			builder.setMethod("handleSecretKeyChange");
			builder.setSource(IAMProxy.getServiceName());
			// Sent to GLOBAL so other services clear data stored for this key label.
			builder.setDestination("GLOBAL");
			builder.setMessage(keyLabel);
			RedisMessageInterface.sendMessageHelper(builder.getDestination(), builder.build());
			LOGGER.log(Level.FINE, "IAM INFOOOOOOO - RedisMessageHandler.handleSecretKeyChange API triggered for the secret keyLabel {0}", keyLabel);
		} catch (Exception e) {
			// Notification errors are logged and never thrown, so they do not fail the key change.
			LOGGER.log(Level.WARNING, "Exception while triggering the RedisMessageHandler.handleSecretKeyChange API", e);
		}
	}
}
