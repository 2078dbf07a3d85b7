/*
 * Builds and checks X.509 material for users: PKCS#10 signing requests, PEM text, PKCS#12 key
 * stores and content hashes of certificates. Chain certificates are stored encrypted in the
 * accounts store and keyed by the hash from getCertificateHash. verifyRadiusCertificate later uses
 * that same hash to find a user's certificate and its chain certificate, so the hashing and the
 * PEM formatting must stay the same for stored and incoming text. Failures in generation are
 * logged and yield null, while verification failures surface as IAMException.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.jedis.v448.util.MurmurHash;
import com.zoho.resource.Criteria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CertificateUtil {
	
	private static final Logger LOGGER = Logger.getLogger(CertificateUtil.class.getName());
	/**
	 * Seed passed to the 64-bit MurmurHash; changing it changes every hash and breaks lookups of
	 * certificates already stored under the old hashes.
	 */
	private static final int CERTIFICATE_HASH = 0xB662;
	
	/**
	 * Numeric issuer codes compared against the issuer type stored on a user certificate; the
	 * constant with value 0 makes verification look up the chain certificate under the "system"
	 * account instead of the org.
	 */
	public static enum CertificateIssuerType{
		ZOHO(0),
		ORG(1);		

		private int issuerType = -1 ;
		CertificateIssuerType(int issuerType){
			this.issuerType = issuerType ;
		}
		
		public int getIssuerType(){
			return this.issuerType ;
		}
	}

	/**
	 * Signs the request with the user's private key using SHA256withRSA and returns it PEM
	 * encoded; any failure, including a missing verified email, is logged and returns null.
	 */
	public static String generateCSR(User user, KeyPair keyPair) {
		try {
			// Common name is the verified email, a " | " separator and the cookie domain, so email
			// "a@b" with domain "d" gives "a@b | d".
			String clientAlias = new StringBuilder(user.getVerifiedEmail())
					.append(" | ")
					.append(AccountsConfiguration.COOKIE_DOMAIN.toStringValue())
					.toString();

			X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
			builder.addRDN(BCStyle.C,DCLUtil.getLocation().toUpperCase());
			builder.addRDN(BCStyle.O,"Sample Holdings Inc.");
			builder.addRDN(BCStyle.OU,"Sample");
			builder.addRDN(BCStyle.CN,clientAlias);
			builder.addRDN(BCStyle.EmailAddress,user.getVerifiedEmail());
			// The UID holds the user's zuid encrypted under the certificate label, not the plain
			// zuid.
			builder.addRDN(BCStyle.UID,CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.CERTIFICATE_KEY_SECRET_LABEL.getLabel(),user.getZuid(),true));
			X500Name subject = builder.build();

			JcaPKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic());
			JcaContentSignerBuilder csBuilder = new JcaContentSignerBuilder("SHA256withRSA");
			ContentSigner signer = csBuilder.build(keyPair.getPrivate());
			PKCS10CertificationRequest pkcsReq = p10Builder.build(signer);
			return getCertObjectAsString(pkcsReq);	
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception While generating Certificate Signing Request" ,ex);
		}
		return null;
	}

	/**
	 * Any object JcaPEMWriter can encode works here; flushing before reading the writer makes sure
	 * the whole PEM block is in the returned string.
	 */
	public static String getCertObjectAsString(Object  certObject) throws Exception {
		try(StringWriter strWriter = new StringWriter();JcaPEMWriter  pemWriter = new JcaPEMWriter (strWriter)) {

			pemWriter.writeObject(certObject);
			pemWriter.flush();
			return strWriter.toString();
		}
	}

	/**
	 * Packs one key entry with its chain into a BouncyCastle PKCS#12 store, using the same
	 * password for the entry and the store.
	 */
	public static byte[] getP12FilesAsByteArr(PrivateKey privateKey, X509Certificate[] certificateChain, String alias, char[] passwordArr) throws Exception {
		ByteArrayOutputStream baos = null;
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			// Loading with null input creates an empty store; a KeyStore must be loaded before
			// entries can be set.
			keyStore.load(null, null);
			keyStore.setKeyEntry(alias, privateKey, passwordArr, certificateChain);
			baos = new ByteArrayOutputStream();
			keyStore.store(baos, passwordArr);
			return baos.toByteArray();
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
	}

	/**
	 * Rebuilds a PEM certificate in one canonical layout so that hashes of the same certificate
	 * match whatever line breaks or spacing the caller sent; returns null for input IAMUtil
	 * rejects.
	 */
	private static String formatPemCertificate(String certificateString) {
		if(IAMUtil.isValid(certificateString)){
			  // Removing the BEGIN and END markers and extra whitespace
		    String cleanCertificate = certificateString.replaceAll("-----BEGIN CERTIFICATE-----", "")
		                                               .replaceAll("-----END CERTIFICATE-----", "")
		                                               .replaceAll("\\s+", ""); // Remove all whitespace

		    try {
				// Decoding and re-encoding normalises the Base64 body; if decoding fails the
				// warning is logged and the stripped text is used as it is.
				byte[] decodedBytes = Base64.getDecoder().decode(cleanCertificate);
				cleanCertificate = Base64.getEncoder().encodeToString(decodedBytes);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING,"Exception While Formatting PEM Certificate" ,ex);
			}

		    // The body is cut into 64-character lines, so a 1000-character body gives 15 full
		    // lines and a final line of 40.
		    StringBuilder pemCertificate = new StringBuilder();
		    pemCertificate.append("-----BEGIN CERTIFICATE-----\n");

		    // Splitting the certificate content into chunks of 64 characters per line
		    for (int i = 0; i < cleanCertificate.length(); i += 64) {
		        pemCertificate.append(cleanCertificate, i, Math.min(i + 64, cleanCertificate.length()))
		                      .append("\n");
		    }

		    pemCertificate.append("-----END CERTIFICATE-----");

		    return pemCertificate.toString();
		}
		return null;
	}

	/**
	 * Takes the absolute value of the 64-bit hash of the platform-default bytes and renders it in
	 * hex, so a hash of -255 becomes "ff".
	 */
	public static String getCertificateHash(String certificate) {
		long murmur = Math.abs(MurmurHash.hash64A(certificate.getBytes(), CERTIFICATE_HASH));
		return Long.toHexString(murmur);
	}

	/**
	 * Stores the chain certificate under the account only when no certificate with its hash exists
	 * yet, so repeated calls do not post duplicates; the hash is computed on the plain text while
	 * the stored body is encrypted.
	 */
	public static String getChainCertificateHashID(String zaid, String chainCert) throws Exception {
		String chainHash = CertificateUtil.getCertificateHash(chainCert);
		AccountsProto.Account.Certificate certificate = RestProtoUtil.GET(Accounts.getCertificateURI(zaid, chainHash));
		if(certificate == null) {
			String encChainCertificate = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.CERTIFICATE_KEY_SECRET_LABEL.getLabel() ,chainCert ,true);
			RestProtoUtil.POST(Accounts.getCertificateURI(zaid), AccountsProto.Account.Certificate.newBuilder().setCertificateHash(chainHash).setCertificate(encChainCertificate).build());
		}
		return chainHash;
	}
	
	/**
	 * Returns false only for input IAMUtil rejects; otherwise it returns true or throws, with
	 * RADIUS026 when the matched certificate is not of the RADIUS type and RADIUS025 for every
	 * other failure.
	 */
	public static boolean verifyRadiusCertificate(String zaid, String zuid, String radiusUserCert) throws IAMException {
		if (!IAMUtil.isValid(radiusUserCert)) {
			return false;
		}
		
		try {
			// Formatting must come before hashing so the hash matches the one computed when the
			// certificate was stored.
			radiusUserCert = formatPemCertificate(radiusUserCert);
			String certHash = CertificateUtil.getCertificateHash(radiusUserCert);
			AccountsProto.Account.User.UserCertificate userCert = RestProtoUtil.GET(Accounts.getUserCertificateURI(zaid, zuid).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERCERTIFICATE.CERTIFICATE_HASH, certHash)).build());
			
			if (userCert != null) {
				// The certificate type is a bit mask, and the RADIUS bit must be set for the
				// certificate to be accepted here.
				BitSet bitSet = AccountsUtil.toBitSet(userCert.getCertificateType());
				if(bitSet.get(AccountsConstants.UserCertificateType.RADIUS.getCertType())){
					CertificateFactory cf = CertificateFactory.getInstance("X509");
					X509Certificate userX509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(radiusUserCert.getBytes()));

					// Throws when the certificate is expired or not yet valid, which the catch
					// below turns into RADIUS025.
					userX509Cert.checkValidity();
					X500Name issuerName = new JcaX509CertificateHolder(userX509Cert).getIssuer();
					String certZaid =  CertificateIssuerType.ZOHO.getIssuerType() == userCert.getIssuerType() ? "system" :zaid;
					AccountsProto.Account.Certificate certificate = RestProtoUtil.GET(Accounts.getCertificateURI(certZaid, userCert.getChainCertificateHash()));
					if (certificate != null) {
						String rootCert = CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.CERTIFICATE_KEY_SECRET_LABEL.getLabel(), certificate.getCertificate(), true);
						X509Certificate rootX509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(rootCert.getBytes()));
						X509CertificateHolder certHolder = new JcaX509CertificateHolder(rootX509Cert);
			
						// The stored chain certificate's subject must equal the user certificate's
						// issuer before the signature is checked with its public key; a failed
						// signature check throws and ends in RADIUS025.
						if (certHolder.getSubject().equals(issuerName)) {
							userX509Cert.verify(rootX509Cert.getPublicKey());
							return true;
						}else {
							LOGGER.log(Level.INFO, "Certificate Holder Subject failed with Issuer Name");
						}
					} else {
						LOGGER.log(Level.INFO, "Org Certificate is invalid for the mapped User Certificate");
					}
				} else {
					throw new IAMException(IAMException.IAMErrorCode.RADIUS026);
				}
			} else {
				LOGGER.log(Level.INFO, "User Certificate is invalid for the given input certificate");
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,"Exception While veryfying the certificate" ,ex);
			// IAMException is rethrown as it is so RADIUS026 reaches the caller instead of being
			// replaced by RADIUS025.
			if(ex instanceof IAMException) {
				throw (IAMException) ex;
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.RADIUS025);
	}


}
