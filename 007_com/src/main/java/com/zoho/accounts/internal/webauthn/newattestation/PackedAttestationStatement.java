package com.zoho.accounts.internal.webauthn.newattestation;

import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.NegativeInteger;

import com.zoho.accounts.internal.webauthn.Algorithm;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.publickey.CredentialPublicKey;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;
import com.zoho.accounts.internal.webauthn.publickey.RsaKey;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * <p>
 * In this format everything is the same as the FIDO U2F attestation statement except:
 * </p>
 * 
 * <br/>
 * 
 * attStmt: A CBOR map which includes following key-value pairs:	<br/>
 * <table>
 * <tr>
 * <td>alg</td>
 * <td>COSEAlgorithmIdentifier</td>
 * <td>The algorithm used for the signature.</td>
 * </tr>
 * 
 * <tr>
 * <td>sig</td>
 * <td>BUFFER SOURCE</td>
 * <td>The signature.</td>
 * </tr>
 * 
 * <tr>
 * <td>x5c</td>
 * <td>ARRAY<BUFFER SOURCE></td>
 * <td>Optionally present, following same approach as that documented for the FIDO U2F attestation statement.</td>
 * <tr>
 * 
 * <tr>
 * <td>ecdaaKeyId</td>
 * <td>BUFFER SOURCE</td>
 * <td>An identifier areas uniquely identifying from among a small number of public keys.</td>
 * <tr>
 * 
 * </table>
 * 
 * <br/>
 * 
 * ecdaaKeyId: In case the credential key is an ECDAA public key, an identifier indicating from among a small number
 * of public keys which one was used.<br/>
 */
public class PackedAttestationStatement extends AttestationStatement {

	/**
	 * These fields are set during the super constructor through the decodeAttestationStatement
	 * override. Giving them initializers would overwrite the decoded values.
	 */
	private Algorithm alg;
	private byte[] ecdaaKeyId;
	
	private static final Logger LOGGER = Logger.getLogger(PackedAttestationStatement.class.getName());
	private static final String ID_FIDO_GEN_CE_AAGUID = "1.3.6.1.4.1.45724.1.1.4";
	private static final String AUTHENTICATOR_ATTESTATION = "Authenticator Attestation";

	public PackedAttestationStatement(DataItem attSt) {
		super(attSt);
	}
	
	@Override
	public void decodeAttestationStatement(DataItem attSt) {
		Map attStmtMap = (Map)attSt;
		super.decodeAttestationStatement(attSt);
		// alg must be a CBOR negative integer, such as COSE -7. Any other type throws
		// ClassCastException out of the constructor, because this line sits outside the super
		// method's catch.
		this.alg = Algorithm.getAlg((NegativeInteger)attStmtMap.get(WebAuthnConstant.AttestStmt.Algorithm.getValue()));
		this.ecdaaKeyId = getValAsBytes(WebAuthnConstant.AttestStmt.EcdaaKeyId,attStmtMap);
	}
	


	@Override
	public void verifyAttestationStatement(PublicKeyCredential publicKeyCred) throws WebAuthnException {

		try {
			AuthenticatorAttestationResponse attestResponse = publicKeyCred.getResponse();
			CredentialPublicKey cpk = attestResponse.getAttestationObject().getAuthenticatorData().getAttData().getPublicKey();
			// The verification algorithm comes from the credential key, not from the statement's
			// alg. The two are compared only for self attestation.
			Algorithm alg = cpk.getAlg();
			byte[] clientDataHash = CryptoUtil.sha256Digest(attestResponse.getClientDataBytes());
			
			// Concatenation of authData and hash of Client Data 
			byte[] signedBytes = Bytes.concat(attestResponse.getAttestationObject().getRawAuthenticatorData() , clientDataHash);
			// verify signature
			String javaAlg = alg.getJavaAlgorithm();
			byte[] pubKeyByte = (this.getAttestnCert() != null && this.getAttestnCert().size() > 0) ? this.getAttestnCert().get(0) : null;
			// With a certificate, the signature is checked against the certificate's key. Without
			// one, it is checked against the credential key itself.
			if (pubKeyByte != null) {

				X509Certificate attestnCert = CryptoUtil.verifyX5cSignature(pubKeyByte, signedBytes, this.getSignature(), javaAlg);

				// Version MUST be set to 3
				int version = attestnCert.getVersion();
				// getVersion returns 3 for an X.509 v3 certificate.
				if (version != 3) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn002);
				}
				/**
				 * The PRINTABLESTRING value `Authenticator Attestation` - The OU attribute which
				 * differentiates this attestation certificate authority from (for example) the one used
				 * for batch attestation certificates
				 * 
				 * OID 1.3.6.1.4.1.45724.1.1.4 (id-fido-gen-ce-aaguid) in the Extension - aaguid. Optionally included.
				 */
				String subjectDN = attestnCert.getSubjectDN().getName();

				try {

					if (subjectDN == null) {
						throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn027);
					}

					LdapName name = new LdapName(subjectDN);
					List<Rdn> rdns = name.getRdns();
					// Only C, O, OU and CN may appear in the subject. Any other attribute type
					// rejects the certificate with WebAuthn027.
					for (Rdn rdn : rdns) {
						String rdnType = rdn.getType();
						switch (rdnType) {
							case "C":
								// C for country name.
								continue;

							case "O":
								// O for Organisation name.
								continue;

							case "OU":
								// The OU must equal "Authenticator Attestation" exactly, and the
								// comparison is case-sensitive.
								if (!AUTHENTICATOR_ATTESTATION.equals(rdn.getValue().toString())) {
									throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn027);
								}
								continue;
							case "CN":
								continue;
							default:
								throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn027);
						}
					}

				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception While Verifying Subject DN Value: " + subjectDN, e);
					if (e instanceof WebAuthnException) {
						throw (WebAuthnException) e;
					}
				}

				byte[] aaguid = attestnCert.getExtensionValue(ID_FIDO_GEN_CE_AAGUID);
				// The AAGUID extension is optional. Without it, no AAGUID comparison is made.
				if (aaguid != null) {
					// getExtensionValue returns a DER OCTET STRING wrapping the extension value,
					// which is itself an OCTET STRING. Skipping the two 2-byte headers leaves the
					// AAGUID, so 20 bytes in gives 16 compared.
					aaguid = Arrays.copyOfRange(aaguid, 4, aaguid.length);
					
					byte[] authenticatorAaguid = attestResponse.getAttestationObject().getAuthenticatorData().getAttData().getRawAaguid();
					if (!Arrays.equals(authenticatorAaguid, aaguid)) {
						throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn028);
					}
				}


			} else {
				// Self Attestation
				LOGGER.log(Level.INFO, "@@@@Self-attestation : {0}", publicKeyCred.getRawId());

				// Self attestation requires the statement's alg to match the credential key's
				// algorithm, compared by Java algorithm name.
				if(!javaAlg.equals(this.alg.getJavaAlgorithm())) {
					throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn021);
				}
				
				// The credential key is cast by algorithm family, and any algorithm that is not EC
				// is treated as RSA.
				PublicKey publicKey = alg.isEccAlgorithm() ? CryptoUtil.getECPublicKey((EccKey)cpk) : CryptoUtil.getRSAPublicKey((RsaKey)cpk);
				
				CryptoUtil.verifySelfAttestSignature(publicKey, signedBytes, this.getSignature(), javaAlg);

			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception While verifying Attestation Certificate", e);
			if(e instanceof WebAuthnException) {
				throw (WebAuthnException)e;
			}
			throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthnGeneralError, e);
		}
	}
}
