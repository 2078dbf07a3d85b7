/*
 * Holds an RSA signing key as a VO, keeping its Base64 text, key id and expiry both in fields and
 * in the VO data map under "priv_key", "keyId" and "expiry_time". The three-argument constructor
 * fills the map through the private setters, and initialize reads the same keys back, so a key
 * built either way has the same fields. The PrivateKey object is decoded from the Base64 text only
 * on first use, and isOld tells callers when the key is within two hours of expiry.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.VO;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JWPrivateKey extends VO
{
	public static final Logger LOGGER = Logger.getLogger(JWPrivateKey.class.getName());
	
	/**
	 * Times of the 2 hours, which can be traded off for the old JW keys
	 */
	public static final long EXPIRY_TRADE_OF = 7_200_000L;
	
	/**
	 * Filled lazily by getPrivateKey; it stays null until the first call.
	 */
	private PrivateKey privKey;
	private String keyId;
	private String privateKeyString;
	/**
	 * Compared against System.currentTimeMillis in isOld, so it holds epoch milliseconds.
	 */
	long expiryTime;

	public JWPrivateKey()
	{

	}

	public JWPrivateKey(Map<String, Object> args)
	{
		super(args);
		initialize(args);
	}

	@Override
	public void initialize(Map<String, Object> data)
	{
		super.initialize(data);
		// Reads the same map keys that the private setters write, so data produced by the byte
		// constructor round-trips through initialize.
		privateKeyString = (String) this.data.get("priv_key");
		keyId = (String) this.data.get("keyId");
		expiryTime = getLongValue(this.data.get("expiry_time"));
	}

	public JWPrivateKey(ByteString ourKey, String _privateKeyId, long expiry)
	{
		// This constructor does not call super(args), so it creates the data map itself before the
		// setters put entries into it.
		data = new HashMap<>();
		setPrivateKeyString(ourKey);
		setKeyId(_privateKeyId);
		setExpiry(expiry);
	}

	private void setPrivateKeyString(ByteString ourKey)
	{
		// The raw key bytes are stored as Base64 text; getPrivateKey decodes this same text later.
		privateKeyString = CodecUtil.BASE64_ENCODE(ourKey.toByteArray());
		data.put("priv_key", privateKeyString);
	}

	private void setKeyId(String _keyId)
	{
		data.put("keyId", _keyId);
		keyId = _keyId;
	}

	private void setExpiry(long _expiry)
	{
		expiryTime = _expiry;
		data.put("expiry_time", expiryTime);
	}

	public String getKeyId()
	{
		return keyId;
	}

	public PrivateKey getPrivateKey()
	{
		// When decoding fails, generatePrivateKey returns null, so nothing is cached and the next
		// call tries the decode again.
		if (privKey == null)
		{
			privKey = generatePrivateKey(CodecUtil.BASE64_DECODE(privateKeyString));
		}
		return privKey;
	}

	public static PrivateKey generatePrivateKey(final byte[] keyBytes)
	{
		try
		{
			// The bytes must be a PKCS#8-encoded RSA private key; any other input ends in the
			// catch block.
			final PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(keyBytes);
			final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePrivate(privSpec);
		}
		catch (Exception ex)
		{
			// Every failure, such as a bad key spec or a missing algorithm, is logged and turned
			// into a null return instead of an exception.
			LOGGER.log(Level.SEVERE, "Exception while creating private key exception {0}", ex);
			return null;
		}
	}

	/**
	 * Determines whether to continue using the key for signing or not
	 * Keys with less than 2 hours of validity is considered old
	 * @return true or false based on the EXPIRY_TRADE_OF
	 */
	public boolean isOld()
	{
	    // Example: a key that expires in one hour gives 3,600,000 < 7,200,000, so it is old; one
	    // that expires in three hours gives 10,800,000, so it is not.
	    return ((expiryTime - System.currentTimeMillis()) < EXPIRY_TRADE_OF);
	}
}
