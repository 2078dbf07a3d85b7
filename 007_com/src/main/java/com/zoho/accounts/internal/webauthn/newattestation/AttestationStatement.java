package com.zoho.accounts.internal.webauthn.newattestation;

import co.nstant.in.cbor.model.Array;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;

import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The attestation object is a CBOR map consisting of following structure
 * attStmt: Attestation statement format identifier, etc.
 * authData The authenticator data claims which were included in the attestation object.
 */
public abstract class AttestationStatement {
	private byte[] sig; 
	private List<byte[]> attestnCert;
	private static final Logger LOGGER = Logger.getLogger(AttestationStatement.class.getName());
	/**
	 * Maps the attStmt fmt string to its factory. getInstance looks formats up by exact key, so
	 * any unlisted format fails with WebAuthn029.
	 */
	private static Map<String, Function<DataItem,AttestationStatement>> attestationInstanceReference = new HashMap<String, Function<DataItem,AttestationStatement>>();
	private static AttestationStatement noneAttestationInstance;
	
	/**
	 * Ignores its argument. Every "none" statement shares one instance built from an empty map, so
	 * its signature and certificate list are null.
	 */
	private static AttestationStatement getNoneAttestationInstance(DataItem dataItem) {
		if(noneAttestationInstance == null) {
			noneAttestationInstance = new AttestationStatement(new co.nstant.in.cbor.model.Map()) {				
				@Override
				public void verifyAttestationStatement(PublicKeyCredential publicKeyCred) throws WebAuthnException {
					// "none" attestation carries nothing to verify
				}
			};
		}
		return noneAttestationInstance;
	}
	
	static {
		attestationInstanceReference.put("packed",PackedAttestationStatement::new);
		attestationInstanceReference.put("tpm",TPMAttestationStatement::new);
		attestationInstanceReference.put("fido-u2f", FidoU2fAttestationStatement::new);
		attestationInstanceReference.put("none", AttestationStatement::getNoneAttestationInstance);
	}

	/**
	 * This runs before any subclass field initializers. An override of decodeAttestationStatement
	 * therefore sees its own fields still at their defaults.
	 */
	public AttestationStatement(DataItem attSt) {
		decodeAttestationStatement(attSt);
	}

	public void decodeAttestationStatement(DataItem attSt) {
		try {
			co.nstant.in.cbor.model.Map attStmtMap = (co.nstant.in.cbor.model.Map) attSt;
			this.sig = getValAsBytes(WebAuthnConstant.AttestStmt.Signature,attStmtMap);
			Array x5cArray = (Array)attStmtMap.get(WebAuthnConstant.AttestStmt.X509Certificate.getValue());
			List<DataItem> x5cList = null;
			// An absent or empty x5c leaves attestnCert null rather than an empty list. Callers
			// check for null and size before taking the first element.
			if (x5cArray != null && (x5cList = x5cArray.getDataItems()) != null && x5cList.size() > 0) {
				List<byte[]> attestnCerList = new ArrayList<byte[]>();
				for (DataItem x5cVal : x5cList) {
					// Every entry must be a ByteString. The list keeps the x5c order, so index 0
					// is the end-entity certificate.
					attestnCerList.add(((ByteString) x5cVal).getBytes());
				}
				this.attestnCert = attestnCerList;
			}
		} catch (Exception e) {
			// A statement that is not a map, or a wrongly typed entry, is logged here instead of
			// thrown. Any field not yet assigned stays null.
			LOGGER.log(Level.WARNING, "Exception While decoding Attestation Statement", e);
		}
	}
	
	public abstract void verifyAttestationStatement(PublicKeyCredential publicKeyCred) throws WebAuthnException;

	/**
	 * Returns {@link byte} array representation of the value
	 * corresponds to the given key identifier available in this attestation statement
	 *
	 * @param attSmt {@link WebAuthnConstant.AttestStmt} Key in attestation statement
	 *
	 * @return {@link byte} array representation of the value
	 * corresponds to the given key identifier available in this attestation statement
	 */

	public static byte[] getValAsBytes(WebAuthnConstant.AttestStmt attSmt,co.nstant.in.cbor.model.Map attStmtMap) {
		ByteString attstmtval = (ByteString)attStmtMap.get(attSmt.getValue());
		// A missing key yields null. A value of any other CBOR type throws ClassCastException.
		return attstmtval != null ? attstmtval.getBytes() : null;
	}

	/**
	 * Returns DER encodings of the attestation certificates
	 *
	 * attestation certificates, the first element is the End entity certificate
	 *
	 * @return DER encodings of the attestation certificates
	 */
	public List<byte[]> getAttestnCert() {
		return attestnCert;
	}

	/**
	 * Return signature of this attestation statement
	 *
	 * @return signature of this attestation statement
	 */
	public byte[] getSignature() {
		return sig;
	}	
	

	public static AttestationStatement getInstance(String format,DataItem att) throws WebAuthnException {
		Function<DataItem, AttestationStatement> fn = null;
		if((fn = attestationInstanceReference.get(format)) != null) {
			return fn.apply(att);
		}
		throw new WebAuthnException(WebAuthnException.WebAuthnErrorCode.WebAuthn029);
	}


	
}
