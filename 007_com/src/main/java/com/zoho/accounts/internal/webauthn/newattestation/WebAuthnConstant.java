/*
 * Groups the fixed values used when parsing WebAuthn attestation: the CBOR text keys of the
 * statement map, TPM algorithm and curve ids with their matching hash or COSE algorithm, accepted
 * TPM vendor ids, and conveyance preferences with their stored integers. Each lookup method scans
 * values() in a loop and returns null or false when nothing matches, so callers must handle a
 * missing entry.
 */
package com.zoho.accounts.internal.webauthn.newattestation;

import co.nstant.in.cbor.model.UnicodeString;

import com.zoho.accounts.internal.webauthn.Algorithm;

public interface WebAuthnConstant {
	
	/**
	 * Enums for AttestationObject and {@link AttestationStatement} fields
	 *
	 */
	public enum AttestStmt{
		X509Certificate("x5c"),Signature("sig"),Algorithm("alg"),PubArea("pubArea"),CertInfo("certInfo"),Version("ver"),EcdaaKeyId("ecdaaKeyId");

		private UnicodeString value;
		AttestStmt(String value){
			// Keys are prebuilt as CBOR UnicodeString so they can be passed directly to Map.get on
			// the decoded statement.
			this.value = new UnicodeString(value);
		}
		public UnicodeString getValue() {
			return value;
		}
	}
	
	/**
	 * Enums for TPM Algorithm
	 *
	 */
	public enum TPMAlgorithm{
		/**
		 * Only the hash entries carry a digest name, taken from the RS algorithms. TPM_ALG_RSA and
		 * TPM_ALG_ECC use the one-argument constructor, so getHashVal returns null for them.
		 */
		TPM_ALG_RSA(0x0001),TPM_ALG_SHA1(0x0004,Algorithm.RS1.getHashVal()),TPM_ALG_SHA256(0x000B,Algorithm.RS256.getHashVal()),TPM_ALG_SHA384(0x000C,Algorithm.RS384.getHashVal()),TPM_ALG_SHA512(0x000D,Algorithm.RS512.getHashVal()),
		TPM_ALG_ECC(0x0023);
		
		private int value;
		private String messageDigestHash;
		TPMAlgorithm(int value){
			this.value = value;
		}
		TPMAlgorithm(int value,String messageDigestHash){
			this(value);
			this.messageDigestHash = messageDigestHash;
		}
		/**
		 * Returns null for an id not listed here. TPMAttestationStatement passes the unsigned
		 * 16-bit value it read from pubArea or from the certInfo name field.
		 */
		public static TPMAlgorithm getTPMAlgorithm(int value) {
			for(TPMAlgorithm alg:TPMAlgorithm.values()) {
				if(alg.value == value) {
					return alg;
				}
			}
			return null;
		}
		public String getHashVal() {
			return messageDigestHash;
		}
	}
	
	/**
	 * Enums for TPM Ecc Curve
	 *
	 */
	public enum TpmEccCurve{
		/**
		 * Each TPM curve id maps to the ES algorithm that a matching credential key must use.
		 * TPMAttestationStatement compares the two by enum identity.
		 */
		TPM_ECC_NIST_P256(0x0003,Algorithm.ES256),TPM_ECC_NIST_P384(0x0004,Algorithm.ES384),TPM_ECC_NIST_P521(0x0005,Algorithm.ES512);
		private int value;
		private Algorithm alg;
		TpmEccCurve(int value, Algorithm alg){
			this.value = value;
			this.alg = alg;
		}
		public Algorithm getAlg() {
			return alg;
		}
		public static TpmEccCurve getTPMCurve(int value) {
			for(TpmEccCurve curve:TpmEccCurve.values()) {
				if(curve.value == value) {
					return curve;
				}
			}
			return null;
		}
	}
	
	/**
	 * Enums for TPM Vendors
	 *
	 */
	public enum TPMVendorID{
		AMD("id:414D4400"),ATMEL("id:41544D4C"),BROADCOM("id:4252434D"),CISCO("id:4353434F"),FLYSLICE_TECHNOLOGIES("id:464C5953"),HPE("id:48504500"),IBM("id:49424D00"),
		INFINION("id:49465800"),INTEL("id:494E5443"),LENOVO("id:4C454E00"),MICROSOFT("id:4D534654"),NATIONAL_SEMICONDUCTOR("id:4E534D20"),NATIONZ("id:4E545A00"),NUVOTON_TECHNOLOGY("id:4E544300"),
		QUALCOMM("id:51434F4D"),SMSC("id:534D5343"),STM("id:53544D20"),SAMSUNG("id:534D534E"),SINOSUN("id:534E5300"),TEXAS_INSTRUMENTS("id:54584E00"),WINBOND("id:57454300"),ROCKCHIP("id:524F4343"),GOOGLE("id:474F4F47");
		private final String id;
		TPMVendorID(String id){
			this.id = id;
		}
		/**
		 * The match is exact and case sensitive against the full "id:" string produced by the DER
		 * decoding step.
		 */
		public static boolean isVendorIDExist(String id){
			for(TPMVendorID vendorID: TPMVendorID.values()){
				if(vendorID.id.equals(id)){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Enums for Attestation Conveyance preference
	 *
	 */
	public enum AttestationConveyancePreference{
		none("none",0),direct("direct",1),indirect("indirect",2),enterprise("enterprise",3);
		private String pref;
		private int dbVal;
		/**
		 * dbVal is the integer stored for a preference, and pref is its string form.
		 */
		AttestationConveyancePreference(String pref,int dbVal){
			this.pref = pref;
			this.dbVal = dbVal;
		}
		public String getString() {
			return pref;
		}
		public int getDBVal() {
			return dbVal;
		}
	}
	
}
