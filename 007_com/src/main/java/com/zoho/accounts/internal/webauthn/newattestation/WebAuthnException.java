/*
 * Checked exception for WebAuthn verification failures, built from a WebAuthnErrorCode whose
 * description becomes the message. Only the description text is kept, not the code constant, so
 * callers can tell failures apart only by message.
 */
package com.zoho.accounts.internal.webauthn.newattestation;

public class WebAuthnException extends Exception{
	public WebAuthnException(WebAuthnErrorCode webAuthnErrorCode){
		super(webAuthnErrorCode.getDescription());
	}
	/**
	 * Used when wrapping an unexpected exception. It keeps that exception as the cause, so logs
	 * and stack traces still show it.
	 */
	public WebAuthnException(WebAuthnErrorCode webAuthnErrorCode,Throwable throwable){
		super(webAuthnErrorCode.getDescription(),throwable);
	}
	/**
	 * Each constant pairs a code name with a readable message. WebAuthnGeneralError covers
	 * failures without a specific code, such as the parsing exceptions wrapped by the TPM checks.
	 */
	public enum WebAuthnErrorCode{
		WebAuthn001("Signature invalid"),
		WebAuthn002("x5c must be version 3"),
		WebAuthn003("x5c subject field MUST be set to empty"),
		WebAuthn004("Subject Alternative Name extension MUST be set as defined"),
		WebAuthn005("Attestation certificate doesn't contain tcg-kp-AIKCertificate (2.23.133.8.3) OID"),
		WebAuthn006("The Basic Constraints extension of attestation certificate must have the CA component set to false"),
		WebAuthn007("x5c certificate is not present"),
		WebAuthn008("Error while parsing attestationCertificate"),
		WebAuthn009("PublicKey Algorithm mismatch with PubAreaKey"),
		WebAuthn010("RSA exponents of WebAuthn credentialPublicKey and TPM publicArea did not match"),
		WebAuthn011("RSA 'n' of WebAuthn credentialPublicKey and TPM publicArea did not match"),
		WebAuthn012("Ecc Curve Id mismatch"),
		WebAuthn013("Ecc x,y coordinated mismatch"),
		WebAuthn014("Invalid PubArea"),
		WebAuthn015("CertInfo had bad magic number"),
		WebAuthn016("Wrong type. expected 'TPM_ST_ATTEST_CERTIFY'"),
		WebAuthn017("ExtraData hash did not match authnrData + clientDataHash hashed"),
		WebAuthn018("PubAreaName hash did not match hash of publicArea"),
		WebAuthn019("Invalid CertInfo"),
		WebAuthn020("TPM version must be 2.0"),
		WebAuthn021("Algorithm mismatch"),
		WebAuthn022("RPID hash incorrect"),
		WebAuthn023("Supported key not provided"),
		WebAuthn024("Exception while parsing certificate"),
		WebAuthn025("U2f-capable key not provided"),
		WebAuthn026("Invalid Input"),
		WebAuthn027("Subject field MUST be present as per packed attestation certificate requirements"),
		WebAuthn028("The x5c AAGUID does not match the AAGUID in the authenticator data."),
		WebAuthn029("Attestation statement not supported by server"),
		WebAuthnGeneralError("General Error");

		private String desc;
		WebAuthnErrorCode(String desc){
			this.desc = desc;
		}
		public String getDescription(){
			return this.desc;
		}
	}
}
