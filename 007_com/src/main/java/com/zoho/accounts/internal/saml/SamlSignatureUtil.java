package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMException;
import com.zoho.resource.CodecUtil;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SamlSignatureUtil {
	
	private static final Logger LOGGER = Logger.getLogger(SamlSignatureUtil.class.getName());
	
	public static final String C14NMETHOD_WITH_COMMENT = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";
	public static final String C14NMETHOD ="http://www.w3.org/2001/10/xml-exc-c14n#";
	public static final String DSA="DSA";
	public static final String RSA="RSA";
	
	/**
	 * Returns a signed Document for the given xmlString in full signing method. Will not sign the given xmlString/DOM object
	 * @param xmlString
	 * @param idValue identifier used for signing
	 * @param privateKey
	 * @param cert -  will add the public key to KeyInfo element. use null if need to add manually
	 * @param node
	 * @param shaValue
         * @return signed document 
	 * @throws IAMException in case of an error
	 */
	public static Document signFul(String xmlString, String idValue, PrivateKey privateKey, X509Certificate cert, String node, String shaValue) throws IAMException {
            return signFul(xmlString, idValue, privateKey, cert, node, shaValue, false);
        }
        
        /**
	 * Returns a signed Document for the given xmlString in full signing method. Will not sign the given xmlString/DOM object
	 * @param xmlString
	 * @param idValue identifier used for signing
	 * @param privateKey
	 * @param cert -  will add the public key to KeyInfo element. use null if need to add manually
	 * @param node
	 * @param shaValue
         * @param isC14N
         * @return signed document 
	 * @throws IAMException in case of an error
	 */
	public static Document signFul(String xmlString, String idValue, PrivateKey privateKey, X509Certificate cert, String node, String shaValue, boolean isC14N) throws IAMException {

		if(xmlString==null || xmlString.length()==0 || privateKey == null )
			throw new IAMException("nullInput");
		
		Document doc = SamlProviderUtil.toDOMDocument(xmlString);
		if (doc == null) {
			LOGGER.log(Level.WARNING, "Dcouent is Obtained as null");
			throw new IAMException("errorObtainingElement");
		}
		
		NodeList nameIds = doc.getElementsByTagName(node);
		
		if(nameIds== null || nameIds.getLength()==0)
			return null;

		Element root = (Element)nameIds.item(0);
		root.setIdAttribute("ID", true);

		XMLSignature sig = null;
		
		// obtain the document reference
		if(idValue == null || idValue.length()==0) {
			Node nNode = nameIds.item(0);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				idValue = eElement.getAttribute("ID");
			}
		}

		/**
		 * If the Signature Algorithm is not set, determine it from the type
		 * of key available in the keystore.
		 */
		String sigAlg = null;
		try {
			if (sigAlg == null || sigAlg.trim().length() == 0) {
				if (privateKey.getAlgorithm().equalsIgnoreCase(DSA)) { 
					sigAlg = XMLSignature.ALGO_ID_SIGNATURE_DSA;
				}
				else if (privateKey.getAlgorithm().equalsIgnoreCase(RSA)) {
					if(shaValue.equals("SHA1withRSA"))
						sigAlg = XMLSignature.ALGO_ID_SIGNATURE_RSA;
					else
						sigAlg = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256;
				}
			}
			Init.init();
			sig = new XMLSignature(doc,"",sigAlg,isC14N ? C14NMETHOD : C14NMETHOD_WITH_COMMENT);
		}
		catch(XMLSecurityException xse2) {
			LOGGER.log(Level.WARNING, "Exception while Signing document", xse2);
			throw new IAMException(xse2.getMessage());
		}
		
		Node firstChild = root.getFirstChild();
		while (firstChild != null) {
			String local = firstChild.getLocalName();
			if ((local != null) && (local.equals("Issuer"))) {
				break;
			}
			firstChild = firstChild.getNextSibling();
		}
		Node nextSibling = null;
		if (firstChild != null) {
			nextSibling = firstChild.getNextSibling();
		}
		if (nextSibling == null) {
			root.appendChild(sig.getElement());
		} else {
			root.insertBefore(sig.getElement(), nextSibling);
		}

		Transforms transforms = new Transforms(doc);
		try {
			transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
		}
		catch(TransformationException te1) {
			LOGGER.log(Level.WARNING, "Exception while Signing document", te1);
			throw new IAMException(te1.getMessage());
		}
		
		try {
			transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
		}
		catch(TransformationException te2) {
			LOGGER.log(Level.WARNING, "Exception while Signing document", te2);
			throw new IAMException(te2.getMessage());
		}
		
		String ref = "#";
		ref += idValue;
		
		try {
			if(shaValue.equals("SHA1withRSA"))
				sig.addDocument(ref, transforms, Constants.ALGO_ID_DIGEST_SHA1);
			else
				sig.addDocument(ref, transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
		}
		catch(XMLSignatureException sige1) {
			LOGGER.log(Level.WARNING, "Exception while Signing document", sige1);
			throw new IAMException(sige1.getMessage());
		}
		if(cert != null) {
			try {
				sig.addKeyInfo(cert);
			}
			catch(XMLSecurityException xse3) {
				LOGGER.log(Level.WARNING, "Exception while Signing document", xse3);
				throw new IAMException(xse3.getMessage());
			}
		}
		try {
			sig.sign(privateKey);
		}
		catch(XMLSignatureException sige2) {
			LOGGER.log(Level.WARNING, "Exception while Signing document", sige2);
			throw new IAMException(sige2.getMessage());
		}

		return doc;
	}
	
	/**
	 * Returns a private key.
	 */
	public static PrivateKey getPrivateKey(String privateKeyStr)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] privateKeyBytes = CodecUtil.BASE64_DECODE(privateKeyStr);
		KeyFactory keyFactory = KeyFactory.getInstance(SamlSignatureUtil.RSA);
		return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
	}
	
    public static PublicKey getPublicKey(String publicKey) throws CertificateException {
        return getCertificate(publicKey).getPublicKey();
    }
    
    public static X509Certificate getCertificate(String publicKey) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(publicKey.getBytes()));
        return cert;
    }
}
