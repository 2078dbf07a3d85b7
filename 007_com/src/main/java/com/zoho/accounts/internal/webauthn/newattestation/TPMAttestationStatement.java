/*
 * Checks a TPM attestation statement from a WebAuthn registration. decodeAttestationStatement
 * copies the version, algorithm, pubArea, certInfo and ecdaaKeyId entries of the CBOR map into
 * fields, and verifyAttestationStatement reads those fields, so decoding must happen first.
 * Verification runs in a fixed order: the version check, then certInfo parsing and its hash
 * checks, then pubArea compared with the credential public key, and last the x5c signature over
 * certInfo plus the attestation certificate's fields. Each failed check throws WebAuthnException
 * with its own code, and other exceptions raised while parsing are logged and wrapped as
 * WebAuthnGeneralError.
 */
package com.zoho.accounts.internal.webauthn.newattestation;

import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.NegativeInteger;

import com.zoho.accounts.internal.util.WebAuthnUtil;
import com.zoho.accounts.internal.webauthn.Algorithm;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.publickey.CredentialPublicKey;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;
import com.zoho.accounts.internal.webauthn.publickey.RsaKey;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Verifies the below items.
 * 1. x5c and certInfo are valid
 * 2. Public key in pubArea matched with credential public key of attestation object
 */

public class TPMAttestationStatement extends AttestationStatement {
	
	/**
	 * Signature algorithm from the statement. It supplies both the Java signature name for the x5c
	 * check and the hash used to rebuild extraData.
	 */
	private Algorithm alg;
	private byte[] ecdaaKeyId;
	private byte[] pubArea;
	/**
	 * Signed TPM attestation structure. It is parsed field by field and also used as is as the
	 * message whose signature the x5c certificate must verify.
	 */
	private byte[] certInfo;
	private String version;
	/**
	 * Value the certInfo type field must hold. The field is read as an unsigned 16-bit integer, so
	 * it compares as a positive int.
	 */
	private static final int TPM_ST_ATTEST_CERTIFY = 0x8017;
	private static final String TCG_AT_TPM_MANUFACTURER = "2.23.133.2.1";

	/**
	 * Held as a long because certInfo's 32-bit magic is widened unsigned with
	 * Integer.toUnsignedLong before the comparison. As an int this constant would be negative and
	 * could never match.
	 */
	private static final long TPM_GENERATED_VALUE = 0xFF544347L;
	private static final Logger LOGGER = Logger.getLogger(TPMAttestationStatement.class.getName());
	/**
	 * @param attStmt CBOR object of Tpm Attestation Statement
	 */
	
	public TPMAttestationStatement(DataItem attStmt) {
		super(attStmt);
	}
	
	/**
	 *{@inheritDoc}
	 */
	@Override
	public void decodeAttestationStatement(DataItem attStmt) {
		Map map = (Map) attStmt;
		super.decodeAttestationStatement(attStmt);
		// Stored as the string form of the CBOR item. verifyAttestationStatement rejects anything
		// whose form is not exactly "2.0".
		this.version = String.valueOf(map.get(WebAuthnConstant.AttestStmt.Version.getValue()));
		// Throws ClassCastException when the alg entry is not a negative CBOR integer.
		this.alg = Algorithm.getAlg((NegativeInteger) map.get(WebAuthnConstant.AttestStmt.Algorithm.getValue()));
		this.pubArea = getValAsBytes(WebAuthnConstant.AttestStmt.PubArea, map);
		this.certInfo = getValAsBytes(WebAuthnConstant.AttestStmt.CertInfo, map);
		this.ecdaaKeyId = getValAsBytes(WebAuthnConstant.AttestStmt.EcdaaKeyId, map);
	}
	
	@Override
	/**
	 * Functional Overview
	 * 1. verifies x5c signature with certInfo bytes
	 * 2. checks if certificate has no subject name, 
	 * 	  checks if it has subject Alternative Name exts which matches with tpm manufacturer
	 * 	  checks if it has 'id-kp-tcpAIK "2.23.133.8.3"' as enhanced key usage purpose
	 * 	  checks if it is not a CA(Basic constraint ext)
	 * 3. verifies publicKey information in pubArea with attested credential public key alg and credential key
	 * 4. verifies fields inside certinfo like extraData, pubAreaName, magic, type fields
	 */
	public void verifyAttestationStatement(PublicKeyCredential publicKeyCredential) throws WebAuthnException {
		
		AuthenticatorAttestationResponse attResponse = publicKeyCredential.getResponse();
		// The version is checked before any parsing, so an unsupported statement fails with
		// WebAuthn020 without touching certInfo or pubArea.
		if(!"2.0".equals(this.version)){
			throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn020);
		}
		
		validateCertInfo(attResponse);
		
		validatePubArea(attResponse);
		
		// Only the first x5c entry, the attestation certificate, is examined. A null or empty list
		// falls through to WebAuthn007.
		byte[] x5c = (getAttestnCert() != null && getAttestnCert().size() >0) ? (byte[]) getAttestnCert().get(0):null;
		if(x5c != null && x5c instanceof byte[]) {
			try {
				byte[] signedBytes = certInfo;
				// certInfo itself is the signed message. The certificate's key must verify the
				// statement signature over it using alg's Java signature name.
				X509Certificate attestationCertificate = CryptoUtil.verifyX5cSignature(x5c, signedBytes, getSignature(), alg.getJavaAlgorithm());
				if(attestationCertificate.getVersion() != 3) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn002);
				}
				
				// A certificate with no subject renders as an empty string from getName, and that
				// is the only accepted form.
				if(!attestationCertificate.getSubjectX500Principal().getName().isEmpty()) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn003);
				}

				if(!verifySubjectAlternativeName(attestationCertificate)) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn004);
				}
				if(attestationCertificate.getExtendedKeyUsage() == null || !attestationCertificate.getExtendedKeyUsage().contains("2.23.133.8.3")){
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn005);					
				}

				// getBasicConstraints returns -1 only when the certificate is not a CA. Any other
				// value, including a CA path length of 0, is rejected.
				if(attestationCertificate.getBasicConstraints() != -1){
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn006);
				}
			}catch(Exception ex){
				LOGGER.log(Level.WARNING, "Exception While verifying Attestation Certificate",ex);
				if(ex instanceof WebAuthnException) {
					throw (WebAuthnException)ex;
				}
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthnGeneralError,ex);
			}
		}else{
			throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn007);
		}
	}

	/**
	 * Walks pubArea as big-endian fields, which is the ByteBuffer default, and checks that the key
	 * it carries equals the credential public key from the authenticator data. Reading past the
	 * end throws a buffer or position exception, which ends as WebAuthnGeneralError.
	 */
	private void validatePubArea(AuthenticatorAttestationResponse attResponse) throws WebAuthnException {
		try {
			if(pubArea == null || pubArea.length <=0) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn014);
			}
			ByteBuffer pubAreaBuf = ByteBuffer.wrap(pubArea);
			WebAuthnConstant.TPMAlgorithm type = WebAuthnConstant.TPMAlgorithm.getTPMAlgorithm(Short.toUnsignedInt(pubAreaBuf.getShort()));
			pubAreaBuf.position(pubAreaBuf.position() + 2);	//5. Skipping the nameAlg which is a 16-bit unsigned integer
			pubAreaBuf.position(pubAreaBuf.position() + 4);	//6. Skipping the object attributes of the public area which is a 32-bit integer
			int authPolLen = Short.toUnsignedInt(pubAreaBuf.getShort());
			pubAreaBuf.position(pubAreaBuf.position() + authPolLen); //7. Skipping authPolicy of the public area which is a byte array of length authPolLen
			pubAreaBuf.position(pubAreaBuf.position() + 4);	// Skipping the parameters of the public area, parameters of the public area is dependent on the type field
			
			CredentialPublicKey cpk = attResponse.getAttestationObject().getAuthenticatorData().getAttData().getPublicKey();
			byte exponent[] = null;
			
			if(WebAuthnConstant.TPMAlgorithm.TPM_ALG_RSA == type) {
				if(!cpk.getAlg().isRsaAlgorithm()) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn009);
				}
				pubAreaBuf.position(pubAreaBuf.position() + 2); //8. Skipping the keyBits of the public area which is a 16-bit integer
				// The exponent is read as four raw bytes in stored order. An all-zero exponent is
				// replaced by the fixed array below before the comparison.
				exponent = new byte[] {pubAreaBuf.get(), pubAreaBuf.get(), pubAreaBuf.get(), pubAreaBuf.get()};
				boolean expHasOnlyZero = Arrays.equals(exponent, new byte[4]);
				if(expHasOnlyZero) {
					exponent = new byte[] {0x1, 0x0, 0x1, 0x0};
				}
				int uniqLen = Short.toUnsignedInt(pubAreaBuf.getShort()); 
				byte[] uniqBytes = new byte[uniqLen];
				pubAreaBuf.get(uniqBytes);
				// This cast throws ClassCastException if the key object is not an RsaKey, and that
				// is reported as WebAuthnGeneralError.
				RsaKey rsaKey = (RsaKey)cpk;
				
				// Bytes.ensureCapacity pads a shorter e with trailing zeros to four bytes and
				// leaves longer arrays as they are. For example, e = {1,0,1} becomes {1,0,1,0} and
				// matches the substituted exponent, while a five-byte e can never equal the
				// four-byte exponent.
				if(!Arrays.equals(exponent,Bytes.ensureCapacity(rsaKey.getE(), 4, 0))) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn010);
				}
				
				// The unique field is compared byte for byte with n, so the lengths must match
				// exactly as well.
				if(!Arrays.equals(uniqBytes, rsaKey.getN())) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn011);
				}
			}else if(WebAuthnConstant.TPMAlgorithm.TPM_ALG_ECC == type) {
				if(!cpk.getAlg().isEccAlgorithm()) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn009);
				}
				// The curve id is read as a signed short. An id not listed in TpmEccCurve gives
				// null, so curve.getAlg() below throws and the catch reports WebAuthnGeneralError.
				WebAuthnConstant.TpmEccCurve curve = WebAuthnConstant.TpmEccCurve.getTPMCurve(pubAreaBuf.getShort());
				// The two bytes after the curve id are skipped without checks.
				pubAreaBuf.position(pubAreaBuf.position() + 2); 
				int xLen = Short.toUnsignedInt(pubAreaBuf.getShort());
				byte[] x1 = new byte[xLen];
				pubAreaBuf.get(x1);
				int yLen = Short.toUnsignedInt(pubAreaBuf.getShort());
				byte[] y1 = new byte[yLen];
				pubAreaBuf.get(y1);
				
				EccKey eccKey = (EccKey)cpk;
				if(curve.getAlg() != eccKey.getAlg()) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn012);
				}
				// Concatenating both pairs compares x and y in a single Arrays.equals call.
				if(!Arrays.equals(Bytes.concat(eccKey.getX(),eccKey.getY()), Bytes.concat(x1,y1))) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn013);
				}
			}	
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING, "Exception While validating PubArea",ex);
			if(ex instanceof WebAuthnException) {
				throw (WebAuthnException)ex;
			}
			throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthnGeneralError,ex);
		}
	}

	/**
	 * Parses certInfo in order: magic, type, qualifiedSigner, extraData, a fixed gap, then the
	 * attested name. extraData must equal the hash of authenticatorData followed by SHA-256 of the
	 * client data, under alg's hash. The name must be a two-byte TPM algorithm id followed by the
	 * hash of pubArea under that algorithm.
	 */
	private void validateCertInfo(AuthenticatorAttestationResponse attResponse) throws WebAuthnException {
		try{
			// validating certInfo object
			if(certInfo == null || certInfo.length <=0) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn019);
			}
			ByteBuffer certInfoBuf = ByteBuffer.wrap(certInfo);
			long magic = Integer.toUnsignedLong(certInfoBuf.getInt());
			if(magic != TPM_GENERATED_VALUE) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn015);
			}
			
			int type = Short.toUnsignedInt(certInfoBuf.getShort());
			if(type != TPM_ST_ATTEST_CERTIFY) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn016);
			}
			
			int qualifiedSignerLen = Short.toUnsignedInt(certInfoBuf.getShort());
			// qualifiedSigner is length-prefixed and skipped without inspection.
			certInfoBuf.position(certInfoBuf.position() + qualifiedSignerLen);
			
			int extraDatalen = Short.toUnsignedInt(certInfoBuf.getShort());
			byte[] extraDatabytes = new byte[extraDatalen];
			certInfoBuf.get(extraDatabytes);
			byte[] clientDataHash = CryptoUtil.sha256Digest(attResponse.getClientDataBytes());
			
			// alg comes from the attestation statement. For example, a SHA-256 based algorithm
			// yields a 32-byte digest to compare with extraData.
			byte[] extraDataHashBuf = CryptoUtil.getDigest(Bytes.concat(attResponse.getAttestationObject().getRawAuthenticatorData(), clientDataHash), alg.getHashVal());
			if(!Arrays.equals(extraDataHashBuf, extraDatabytes)) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn017);
			}
			// The 25 bytes between extraData and the attested name are skipped without checks.
			certInfoBuf.position(certInfoBuf.position()+25);
			int namelen = Short.toUnsignedInt(certInfoBuf.getShort());
			byte[] nameBytes = new byte[namelen];
			certInfoBuf.get(nameBytes);
			ByteBuffer nameBuf = ByteBuffer.wrap(nameBytes);
			WebAuthnConstant.TPMAlgorithm nameHashType = WebAuthnConstant.TPMAlgorithm.getTPMAlgorithm(Short.toUnsignedInt(nameBuf.getShort()));
			// Example: a namelen of 34 holds the id 0x000B (TPM_ALG_SHA256) plus a 32-byte digest,
			// so 32 bytes are compared with SHA-256 of pubArea. A namelen below 2 makes this array
			// size negative, and an id missing from TPMAlgorithm gives null above; both end as
			// WebAuthnGeneralError.
			nameBytes = new byte[namelen-2];
			nameBuf.get(nameBytes);
			byte[] pubAreaNameHashBuf = CryptoUtil.getDigest(pubArea, nameHashType.getHashVal());
			if(!Arrays.equals(pubAreaNameHashBuf, nameBytes)) {
				throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn018);
			}
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING, "Exception While validating CertInfo",ex);
			if(ex instanceof WebAuthnException) {
				throw (WebAuthnException)ex;
			}
			throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthnGeneralError,ex);
		}
	}

	/**
	 * Looks through the certificate's subject alternative names for a directoryName (type 4) and
	 * parses it as an LDAP DN. The first RDN typed with the TCG manufacturer OID decides the
	 * result: its value is decoded from DER to a string and looked up in TPMVendorID. Returns
	 * false when no such RDN exists, and also on any exception, which is logged rather than
	 * thrown.
	 */
	private static boolean verifySubjectAlternativeName(X509Certificate certificate) throws WebAuthnException {
		try {
			if(certificate.getSubjectAlternativeNames() == null || certificate.getSubjectAlternativeNames().isEmpty()){
				return false;
			}
			for(List<?> entry : certificate.getSubjectAlternativeNames()){
				if(entry.get(0).equals(4)){
					String subjectAlternativeName = (String) entry.get(1);
					LdapName ldapName = new LdapName(subjectAlternativeName);
					Iterator<Rdn> iterator = ldapName.getRdns().iterator();
					while(iterator.hasNext()){
						Rdn rdn = iterator.next();
						String oid = rdn.getType();
						if(TCG_AT_TPM_MANUFACTURER.equals(oid)){
							// Rdn gives a byte[] value when the attribute is written in #hex form.
							// Any other value type makes this cast throw, which yields false.
							byte[] attrValue = (byte[]) rdn.getValue();
							String vendorID = WebAuthnUtil.decodeDEREncodedOctetStr(attrValue);
							return WebAuthnConstant.TPMVendorID.isVendorIDExist(vendorID);

						}
					}
				}
			}
		}catch (Exception ex){
			LOGGER.log(Level.WARNING,"Exception While verifying SubjectAlternativeName in TPM",ex);
		}
		return false;
	}
}
