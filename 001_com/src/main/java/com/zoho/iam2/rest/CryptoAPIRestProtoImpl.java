/*
 * Manages server-side secret keys and OAuth agent key pairs through RestProtoUtil calls on
 * Accounts and OAuthResource URIs, and passes encryption and decryption on to CryptoUtil. Key
 * administration calls log failures and rethrow them as IAMException with code Z101, while encrypt
 * and decrypt use code E100. The change operations each read the key by label and then PUT a
 * SecretKey carrying only the single changed attribute.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.SecretKey;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthKeyPair;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.resource.Criteria;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CryptoAPIRestProtoImpl extends Cacheable implements CryptoAPI
{
    private static final Logger LOGGER = Logger.getLogger(CryptoAPIRestProtoImpl.class.getName());
    /**
     * Creates the key under the default account ID. The method returns true whenever the POST does
     * not throw. Exceptions from the POST are not wrapped here and propagate as thrown.
     */
    public boolean createSecretKey(String keyLabel, int validityPeriod, String keyAlgorithm, int keyLength) throws IAMException
    {
        SecretKey s = SecretKey.newBuilder()
                                    .setKeyLabel(keyLabel)
                                    .setValidityPeriod(validityPeriod)
                                    .setKeyAlgorithm(keyAlgorithm)
                                    .setKeyLength(keyLength)
                                    .build();
        RestProtoUtil.POST(Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID()), s);
        return true;                  
    }

    
    public boolean changeValidityPeriod(String keyLabel, int validityPeriod) throws IAMException
    {
        try
        {
            Accounts.SecretKeyURI suri = Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(), keyLabel);
            SecretKey s = (SecretKey)RestProtoUtil.GET(suri);
            // The PUT body holds only the new validity period and is addressed by key label under
            // the "system" account.
            s = SecretKey.newBuilder().setValidityPeriod(validityPeriod).build();
            RestProtoUtil.PUT(Accounts.getSecretKeyURI("system", keyLabel), s);
            return true;
        }  
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING,ex.getMessage(),ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public boolean changeKeyLength(String keyLabel, int keyLength) throws IAMException
    {
        try
        {
            Accounts.SecretKeyURI suri = Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(), keyLabel);
            SecretKey s = (SecretKey)RestProtoUtil.GET(suri);
            // The PUT body holds only the new key length and is sent to the "system" account's key
            // with this label.
            s = SecretKey.newBuilder().setKeyLength(keyLength).build();
            RestProtoUtil.PUT(Accounts.getSecretKeyURI("system", keyLabel), s);
            return true;
        }  
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING,ex.getMessage(),ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public boolean changeKeyAlgorithm(String keyLabel, String keyAlgorithm) throws IAMException
    {
        try
        {
            Accounts.SecretKeyURI suri = Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(), keyLabel);
            SecretKey s = (SecretKey)RestProtoUtil.GET(suri);
            // The PUT body holds only the new algorithm and is sent to the "system" account's key
            // with this label.
            s = SecretKey.newBuilder().setKeyAlgorithm(keyAlgorithm).build();
            RestProtoUtil.PUT(Accounts.getSecretKeyURI("system", keyLabel), s);
            return true;
        }  
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING,ex.getMessage(),ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public boolean deleteSecretKey(String keyLabel) throws IAMException
    {
        try
        {
            // Returns whatever RestProtoUtil.DELETE reports; any exception becomes a Z101
            // IAMException.
            return RestProtoUtil.DELETE(Accounts.getSecretKeyURI("system", keyLabel));
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING,ex.getMessage(),ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    public String encrypt(String keyLabel, String plainText) throws IAMException
    {
        try
        {
            // Any failure inside CryptoUtil, including an unknown label, surfaces as an E100
            // IAMException.
            return CryptoUtil.encrypt(keyLabel, plainText);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, e.getMessage(),e);
            throw new IAMException(IAMException.IAMErrorCode.E100, e);
        }
    }
    
    
    public String decrypt(String keyLabel, String ciperText) throws IAMException
    {
        try
        {
            return CryptoUtil.decrypt(keyLabel, ciperText);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, e.getMessage(),e);
            throw new IAMException(IAMException.IAMErrorCode.E100, e);
        }
    }

    /**
     * Reads the key from the "system" account and converts it with ProtoToZliteUtil. Null means
     * the GET found no key; request failures become a Z101 IAMException.
     */
    public IAMSecretKey getSecretKey(String keyLabel) throws IAMException
    {
        try
        {
            Accounts.SecretKeyURI suri = Accounts.getSecretKeyURI("system", keyLabel);
            SecretKey s = (SecretKey)RestProtoUtil.GET(suri);
            if(s==null)
            {
                return null;
            }
            IAMSecretKey sk = ProtoToZliteUtil.toIAMSecretKey(s);
            return sk;
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }


    /**
     * Returns null unless the app group ID resolves and keyType maps to a known OAuth key pair
     * type. In that case it GETs a single key pair of that type for the group, with results
     * ordered by expiry time, and wraps its public-key map in an IAMSecretKey.
     */
    public IAMSecretKey getAgentKeyPair(String oauthAppGroupID, int keyType) throws IAMException
    {
        if (OAuthAppGroup.valueByGroupID(oauthAppGroupID, true) != null)
        {
            if (JWTConstants.OAuthKeyType.getKeyPairType(keyType) != null)
            {
                OAuthKeyPair keyPair = (OAuthKeyPair) RestProtoUtil.GET(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_TYPE, keyType)).setOrderBy(OAuthResource.RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column(), false).build());
                if (keyPair != null)
                {
                    Map<String, Object> keyPairMap = ProtoToZliteUtil.toIAMPublicKeyMap(keyPair);
                    return new IAMSecretKey(keyPairMap);
                }
            }
        }
        return null;
    }

}
