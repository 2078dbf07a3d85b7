/*
 * Holds one RSA private signing key with its key id, expiry time and key use, and copies each
 * value into the inherited data map so the object can be rebuilt from that map. The key is kept as
 * Base64 text of PKCS#8 bytes and is parsed into a PrivateKey only when first requested, then
 * kept. Two age checks tell callers whether the key is near expiry.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.VO;
import com.zoho.accounts.JWTUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JWPrivateKey extends VO
{
    public static final Logger LOGGER        = Logger.getLogger(JWPrivateKey.class.getName());
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    public static final long    EXPIRY_TRADE_OF = 2 * 60 * 60 * 1000;
    
    /**
     * Parsed form of privateKeyString, filled lazily by getPrivateKey and null until then.
     */
    private PrivateKey privKey;
    private String keyId;
    private String privateKeyString;
    long expiryTime;
    JWTUtil.OAuthKeyUse keyUse;
    
    public JWPrivateKey ()
    {
    }
    
    public JWPrivateKey (Map<String, Object> values) {
        super (values);
        initialize(values);
    }
    @Override
    public void initialize (Map<String, Object> values) {
        super.initialize(values);
        privateKeyString = (String) data.get("priv_key");
        keyId = (String) data.get("keyId");
        expiryTime = getLongValue(data.get("expiry_time"));
        // Enum.valueOf needs the exact constant name: a missing key_use throws
        // NullPointerException and an unknown one throws IllegalArgumentException.
        keyUse = JWTUtil.OAuthKeyUse.valueOf((String) data.get("key_use"));
    }
    public JWPrivateKey (ByteString privatebyteString, String kId, long expiry, JWTUtil.OAuthKeyUse keyUse){
        // The setters below write into data, so the map must exist before they run.
        this.data = new HashMap<>();
        setPrivateKeyString(privatebyteString);
        setKeyId(kId);
        setExpiry(expiry);
        setKeyUse(keyUse);
    }
    private void setPrivateKeyString (ByteString privatebyteString) {
        this.privateKeyString = CodecUtil.BASE64_ENCODE(privatebyteString.toByteArray());
        this.data.put("priv_key",this.privateKeyString);
    }
    private void setKeyId (String keyId_) {
        this.data.put ("keyId", keyId_);
        this.keyId = keyId_;
    }
    private void setExpiry (long expiryTime_) {
        this.expiryTime = expiryTime_;
        this.data.put("expiry_time",expiryTime_);
    }
    public String getKeyId (){
        return this.keyId;
    }

    public PrivateKey getPrivateKey (){
        // If an earlier parse failed, privKey is still null and this call tries again.
        if (this.privKey == null) {
            privKey = generatePrivateKey(CodecUtil.BASE64_DECODE(privateKeyString));    
        }
        return this.privKey;
    }
    
    public static PrivateKey generatePrivateKey (byte[] keyBytes)
    {
        try
        {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            KeySpec ks = new PKCS8EncodedKeySpec(keyBytes);
            PrivateKey privKey = kf.generatePrivate(ks);
            return privKey;
        }
        catch (Exception ex)
        {
            // Any failure, such as bytes that are not PKCS#8 RSA, is logged and returned as null
            // rather than thrown.
            LOGGER.log(Level.SEVERE, "Exception while creating private key exception {0}", ex);
            return null;
        }
    }
    /**
     * True when expiryTime falls before the current time in seconds plus tokenValidityTime; with
     * now at 1000 s and a validity of 3600, any expiryTime below 4600 counts as old.
     */
    public boolean isOld(long tokenValidityTime){
        return this.expiryTime < ( (System.currentTimeMillis() / 1000) + tokenValidityTime );
    }
    /**
     * Keys with less than EXPIRY_TRADE_OF (2 hours) of validity left, expiry in milliseconds.
     */
    public boolean isOld(){
        return ((expiryTime - System.currentTimeMillis()) < EXPIRY_TRADE_OF);
    }
    private void setKeyUse (JWTUtil.OAuthKeyUse keyUse_){
        this.keyUse = keyUse_;
        // The enum constant itself, not its name, goes into the map.
        this.data.put("key_use",keyUse);
    }
}
