/*
 * Verifies a fido-u2f attestation statement. The superclass constructor decodes the signature and
 * the x5c certificates from the CBOR map. verifyAttestationStatement then rebuilds the signed
 * bytes from the credential and checks the signature with ES256 against the first certificate. Any
 * failure is logged and reaches the caller as a WebAuthnException.
 */
package com.zoho.accounts.internal.webauthn.newattestation;

import co.nstant.in.cbor.model.DataItem;

import com.zoho.accounts.internal.webauthn.Algorithm;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.publickey.CredentialPublicKey;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FidoU2fAttestationStatement extends AttestationStatement {

	private static final Logger LOGGER = Logger.getLogger(FidoU2fAttestationStatement.class.getName());


	public FidoU2fAttestationStatement(DataItem attSt) {
		super(attSt);
	}


	@Override
	public void verifyAttestationStatement(PublicKeyCredential publicKeyCredential) throws WebAuthnException {
		try {
			AuthenticatorAttestationResponse attestResponse = publicKeyCredential.getResponse();
			CredentialPublicKey cpk = attestResponse.getAttestationObject().getAuthenticatorData().getAttData().getPublicKey();

			// The credential public key must be an EC key
			if (!cpk.getAlg().isEccAlgorithm()) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn025);
			}

			byte[] clientDataHash = CryptoUtil.sha256Digest(attestResponse.getClientDataBytes());
			byte[] rpIdHash = attestResponse.getAttestationObject().getAuthenticatorData().getRpIdHash();


			// The cast relies on the ECC algorithm check above. As an example, with a 32-byte
			// rpIdHash and client data hash, a 64-byte raw id and 32-byte X and Y, the signed
			// bytes come to 1+32+32+64+1+32+32 = 194 bytes.
			EccKey pk = (EccKey) cpk;

			// 0x04 marks the uncompressed EC point
			byte[] signedBytes = Bytes.concat(new byte[]{0x00}, rpIdHash, clientDataHash, publicKeyCredential.getRawId(), new byte[]{0x04}, pk.getX(), pk.getY());
			
			// The first x5c entry is used, and it is null when x5c was absent or empty.
			byte[] pubKeyByte = (this.getAttestnCert() != null && this.getAttestnCert().size() > 0) ? this.getAttestnCert().get(0) : null;
			// verify signature
			CryptoUtil.verifyX5cSignature(pubKeyByte, signedBytes, this.getSignature() , Algorithm.ES256.getJavaAlgorithm());
			return;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception While verifying Attestation Certificate", e);
			// A WebAuthnException is rethrown as it is so that its code, such as WebAuthn025, is
			// kept; any other exception is wrapped as a general error.
			if(e instanceof WebAuthnException) {
				throw (WebAuthnException)e;
			}
			throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthnGeneralError, e);
		}
	}

		
}
