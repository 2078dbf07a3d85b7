/*
 * Signs and verifies JWTs with an RSA key through java.security.Signature, using the signature
 * instance named by the configured JWT algorithm, which is RS256 unless setJWTAlgorithm changes
 * it. Each instance holds only the key its constructor received. A public-key instance can verify
 * but cannot sign, and a private-key instance signs but its verify returns false.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.zoho.resource.CodecUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RSAlgorithm implements Algorithm
{
	public static final Logger LOGGER = Logger.getLogger(RSAlgorithm.class.getName());
	
	PublicKey publicKey = null;
	PrivateKey privateKey = null;
	
	/**
	 * sign proceeds only when the JOSE header names this same algorithm.
	 */
	JWTConstants.JWTAlgs jwtAlgs = JWTConstants.JWTAlgs.RS256;
	
	public RSAlgorithm(PublicKey key) 
	{
		this.publicKey = key;
	}
	public RSAlgorithm(PrivateKey key) 
	{
		this.privateKey = key;
	}
	
	@Override
	public JWTConstants.JWTAlgs getAlgorithm()
	{
		return jwtAlgs;
	}
	
	public void setJWTAlgorithm(JWTConstants.JWTAlgs jwtAlgs) 
	{
		this.jwtAlgs = jwtAlgs;
	}
	
	@Override
	public boolean verify(DecodedJWT decodedJWT) throws IAMException
	{
		try
		{			
						
			// A missing key yields false rather than an exception, so an instance built for
			// signing rejects every token.
			if(publicKey == null)
			{
				return false;
			}				
			
			Signature sig = Signature.getInstance(jwtAlgs.getSignatureInstance());
		    sig.initVerify(this.publicKey);
		    
		    String payloadWithHeader = decodedJWT.getPayloadWithHeader(); 
			
		    // getBytes() with no charset argument encodes with the platform default charset.
		    sig.update(payloadWithHeader.getBytes());
		    
	        // The signature text is base64-decoded before checking; a decode failure lands in the
	        // catch below.
	        byte[] sigToVerify = CodecUtil.BASE64_DECODE(decodedJWT.getSignature());
	        
	        if(!sig.verify(sigToVerify))
			{
	        	return false;
			}
	        
	        return true;
		}
		catch(Exception e)
		{
			// Any failure, such as an unknown algorithm name or an unusable key, is logged and
			// reported as JWT101.
			LOGGER.log(Level.SEVERE, "Exception while verifying JWT" , e);
			throw new IAMException(IAMException.IAMErrorCode.JWT101);
		}
	}
	 
	@Override
	public String sign(JOSEHeader header, PayLoad payload) throws IAMException
	{
		// A header naming another algorithm is refused with JWT102 before the key is checked.
		if(header.getAlgorithm() != this.getAlgorithm())
		{
			LOGGER.log(Level.SEVERE,"JOSE Header does not support the algorithm");
			throw new IAMException(IAMException.IAMErrorCode.JWT102);
		}
		
		if(privateKey == null)
		{
			LOGGER.log(Level.SEVERE,"Private key is required to sign the token");
			throw new IAMException(IAMException.IAMErrorCode.JWT106);
		}
		
		try
		{
			// The signing input is the two encoded segments joined by a dot; only the signature
			// segment is returned, base64url-encoded.
			String payloadWithHeader = header.getEncodedString() + "." + payload.getEncodedString();
			
			Signature sig = Signature.getInstance(jwtAlgs.getSignatureInstance());
		    sig.initSign(privateKey);
		    
		    sig.update(payloadWithHeader.getBytes());
		    
			byte[] signatureBytes = sig.sign();
			
			return CodecUtil.BASE64_URL_ENCODE(signatureBytes);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while signing jwt",e);
			throw new IAMException(IAMException.IAMErrorCode.JWT101);
		}
		
	}
}
