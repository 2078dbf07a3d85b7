/*
 * Runs the two server-side halves of WebAuthn registration for security keys and passkeys.
 * generate builds the creation options, including a fresh challenge and the user's existing
 * credentials to exclude. The caller must keep that challenge and pass it to register together
 * with the browser's response. register validates the key type and transports, the client data
 * type, the challenge, the user presence and verification flags, the origin and the RP ID hash,
 * then runs format-specific attestation checks. It then extracts the credential public key, stores
 * everything as a YubikeyRegistrationData record and returns a display summary. Both methods
 * derive the RP ID the same way, from the IAM cookie domain with any leading dot removed.
 */
package com.zoho.accounts.internal.util;

import static com.zoho.accounts.internal.webauthn.CryptoUtil.getECPublicKey;
import static com.zoho.accounts.internal.webauthn.CryptoUtil.getRSAPublicKey;
import static com.zoho.accounts.internal.webauthn.CryptoUtil.sha256Digest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.AuthenticatorData;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AttestationStatementEnum;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorKeyType;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorModel;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorTransport;
import com.zoho.accounts.internal.webauthn.publickey.CredentialPublicKey;
import com.zoho.accounts.internal.webauthn.publickey.EccKey;
import com.zoho.accounts.internal.webauthn.publickey.PublicKeyCredential;
import com.zoho.accounts.internal.webauthn.publickey.RsaKey;
import com.zoho.accounts.internal.webauthn.server.PackedServer;
import com.zoho.accounts.internal.webauthn.server.U2FServer;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebAuthnUtil {
	
	public static JSONObject generate(User user, AuthenticatorKeyType keyType) throws ResourceException {
		// The user handle is the base64 SHA-256 digest of the zuid bytes, so the raw zuid never
		// appears in the options.
		String userId = BaseEncoding.base64().encode(sha256Digest(user.getZuid().getBytes()));
		String challenge = WebAuthnAuthFactor.generateRandomChallenge();
		String cookieDomain = IAMProxy.getIAMCookieDomain();
		// A cookie domain of ".example.com" gives the RP ID "example.com"; register repeats this
		// derivation, so both halves must stay in step.
		String rpDomain = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
		JSONObject rp = new JSONObject().put("id" , rpDomain)
				.put("name", AccountsConfiguration.WEBAUTHN_RELYING_PARTY_NAME.toStringValue());
		
		JSONObject userJ = new JSONObject().put("id" , userId)
				.put("name", user.getFirstName())
				.put("displayName", user.getDisplayName());
		
		// Only one algorithm is offered: -7, the COSE identifier for ES256 in the WebAuthn
		// standard.
		JSONArray pubKeyCredParams = new JSONArray().put(new JSONObject().put("type" , "public-key")
				.put("alg", "-7"));
		
		JSONObject jo = new JSONObject().put("rp", rp)
				.put("user", userJ)
				.put("pubKeyCredParams", pubKeyCredParams)
				.put("challenge", challenge)
				.put("timeout", AccountsConfiguration.WEBAUTHN_VALIDATION_TIMEOUT.toLongValue());
		
		// Each stored key becomes an excludeCredentials entry so the authenticator refuses to
		// register twice. Its key handle is converted from base64url to standard base64. Both
		// arrays are added only when the lookup returns non-null.
		YubikeyRegistrationData[] registeredkeys = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).GETS();

		if (registeredkeys != null) {
			JSONArray existingKeyNames = new JSONArray();
			JSONArray excludeCredentials = new JSONArray();
			for (YubikeyRegistrationData key : registeredkeys) {
				excludeCredentials.put(new JSONObject().put("type", "public-key")
						.put("id", BaseEncoding.base64().encode(BaseEncoding.base64Url().decode(key.getKeyhandle()))));
				existingKeyNames.put(key.getYubikeyId());
			}
			
			jo.put("excludeCredentials", excludeCredentials);
			jo.put("existingKeyNames", existingKeyNames);
		}
		
		// Direct attestation is requested so that register has an attestation statement to check
		// for the FIDOU2F and PACKED formats. Passkeys require user verification, while other keys
		// only prefer it.
		jo.put("attestation" , "direct");
		jo.put("authenticatorSelection", new JSONObject().put("authenticatorAttachment", "cross-platform")
				.put("userVerification", keyType == AuthenticatorKeyType.passkey ? "required" : "preferred"));
		// The appidExclude extension excludes legacy U2F credentials registered under the server
		// URL as their AppID.
		jo.put("extensions", new JSONObject().put("appidExclude", Util.getServerUrl(IAMUtil.getCurrentRequest())));
		return jo;
	}
	
	public static JSONObject register(User user, ResourceObject resourceObject, String authenticatorName, String challenge, AuthenticatorKeyType keyType) throws Exception {
		String keyHandle = (String)resourceObject.get("id");
		// Decoding and re-encoding gives the padded base64url form. That form is what gets stored
		// as the key handle and what validateKey measures.
		String credentialIdRecoded = BaseEncoding.base64Url().encode(BaseEncoding.base64Url().decode(keyHandle));
		String type = (String)resourceObject.get("type");
		JSONObject response = (JSONObject)resourceObject.get("response");
		JSONArray transportArray = response.has("transports") ? response.getJSONArray("transports") : null;
		
		AuthenticatorAttestationResponse attestation = new AuthenticatorAttestationResponse(response);
		AuthenticatorData authenticatorData = attestation.getAttestationObject().getAuthenticatorData();
		PublicKeyCredential cred = new PublicKeyCredential(credentialIdRecoded, type, BaseEncoding.base64Url().decode(keyHandle), attestation);

		// Key-type checks run before any client data is parsed, so an unsuitable authenticator is
		// rejected with WEBAUTH010 first.
		validateKey(keyType, credentialIdRecoded, cred, authenticatorData, transportArray);
		
		String clientDataResponse =  response.getString("clientDataJSON");
		// The clientDataJSON field is decoded as standard base64, while the challenge inside it is
		// decoded as base64url.
		byte[] clientDataBytes = BaseEncoding.base64().decode(clientDataResponse);
		JSONObject clientData = new JSONObject(new String(clientDataBytes, StandardCharsets.UTF_8));
		String responseChallege = clientData.getString("challenge");
		
		// In the standard, "webauthn.create" marks a registration ceremony, so a response from an
		// assertion ("webauthn.get") is rejected here.
		if(!"webauthn.create".equals(clientData.getString("type"))) {
			throw new IAMException(IAMErrorCode.WEBAUTH001);//invalid client data type
		}
		
		// compare chalenge
		byte[] sessionChallenge = BaseEncoding.base64().decode(challenge);
		byte[] clientSessionChallenge = BaseEncoding.base64Url().decode(responseChallege);
		
		// The stored challenge is standard base64 and the echoed one is base64url, so only the
		// decoded bytes can be compared.
		if(!Arrays.equals(sessionChallenge, clientSessionChallenge)) { 
			throw new IAMException(IAMErrorCode.WEBAUTH002);//invalid challenge
		}
		
		String cookieDomain = IAMProxy.getIAMCookieDomain();
		String rpId = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
		
		if(keyType == AuthenticatorKeyType.passkey) {
			if(!authenticatorData.isUP() || !authenticatorData.isUV()) {
				throw new IAMException(IAMErrorCode.WEBAUTH011);
			}
			if(!Util.getServerUrl(IAMUtil.getCurrentRequest()).endsWith(cookieDomain) || !clientData.getString("origin").endsWith(rpId)) {
				throw new IAMException(IAMErrorCode.WEBAUTH003);//invalid origin
			}
		} else {
			if(!authenticatorData.isUP()) {
				throw new IAMException(IAMErrorCode.WEBAUTH011);
			}
			if(!Util.getServerUrl(IAMUtil.getCurrentRequest()).equals(clientData.getString("origin"))) {
				throw new IAMException(IAMErrorCode.WEBAUTH003);//invalid origin
			}
		}
		
		byte[] rpIdHash = sha256Digest(rpId.getBytes(StandardCharsets.UTF_8));
		
		// The authenticator signs over a hash of the RP ID it used, so this ties the credential to
		// the derived RP ID.
		if(!Arrays.equals(authenticatorData.getRpIdHash(), rpIdHash)) {
			throw new IAMException(IAMErrorCode.WEBAUTH006);//rp id is not equals
		}
		
		// Only the FIDOU2F and PACKED formats get a statement check at this step; any other format
		// continues unchanged.
		switch(cred.getAttestationType()) {
		case FIDOU2F:
			U2FServer.registerCredential(cred, rpId);
			break;
		case PACKED:
			PackedServer.registerCredential(cred, rpId);
			break;
		default:
			break;
		}
		
		CredentialPublicKey cpk = authenticatorData.getAttData().getPublicKey();
		PublicKey pk = null;
		
		// The COSE key is turned into a JCA PublicKey so it can be stored as base64 of its encoded
		// form. Key kinds other than RSA and EC end registration with WEBAUTH007.
		if (cpk instanceof RsaKey) {
			pk = getRSAPublicKey((RsaKey)cpk);
		} else if (cpk instanceof EccKey) {
			pk = getECPublicKey((EccKey)cpk); 
		} 
		else {
			throw new IAMException(IAMErrorCode.WEBAUTH007);
		}
		
		String b64PublicKey = Base64.getEncoder().encodeToString(pk.getEncoded());
		String transports = "";
		// Each transport name is mapped to its integer code and the codes are joined with commas,
		// for example ["usb","nfc"] becomes "usbCode,nfcCode". A name outside
		// AuthenticatorTransport makes valueOf throw IllegalArgumentException. No transports
		// leaves an empty string.
		if(transportArray != null && transportArray.length() > 0) {
			for(int i = 0; i < transportArray.length(); i++) {
				transports += AuthenticatorTransport.valueOf(transportArray.getString(i)).getIntValue();
				if(i < transportArray.length() - 1) {
					transports += ",";
				}
			}
		}
		
		YubikeyRegistrationData  yurd = YubikeyRegistrationData.newBuilder()
					.setClientData(clientDataResponse)
					.setPublicKey(b64PublicKey)
					.setKeyhandle(credentialIdRecoded)
					.setYubikeyId(authenticatorName)
					.setCounter(authenticatorData.getSignCount())
					.setTransports(transports)
					.setSignatureAlgorithm(cpk.getAlg().encodeToInt())
					.setKeyType(keyType.getIntValue())
					.setAaguid(authenticatorData.getAttData().getAaguid())
					.build();
		RestProtoUtil.POST(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()), yurd);
		
		// The summary is keyed by the auth mode's string, so callers can tell a passkey from a
		// security key.
		AuthModes authMode = keyType == AuthenticatorKeyType.passkey ? AuthModes.passkey : AuthModes.yubikey;
		// The name is returned both HTML-encoded for display and in encrypted form under the given
		// label.
		String e_keyName = CryptoUtil.EAREncrypt("accounts.ear.secret.label", authenticatorName, true);

		JSONObject passkey_details = new JSONObject()
		        .put("key_name", IAMEncoder.encodeHTML(authenticatorName))
		        .put("e_keyName", e_keyName)
		        .put("created_time_elapsed", WebClientUtil.returnDateString(Util.getDateFormat(IAMUtil.getCurrentRequest(), user), System.currentTimeMillis(), IAMUtil.getCurrentRequest()));
		
		return new JSONObject().put(authMode.toString(), passkey_details);
	}
	
	

	/**
	 * When transports are present, a yubikey must list nfc or usb, while a passkey passes without
	 * further checks here. When no transports are given, a passkey's recoded id must be exactly 28
	 * characters, which in padded base64url means 19 to 21 bytes. Its AAGUID must also not match a
	 * known AuthenticatorModel, and it must be backup eligible and currently backed up. Other key
	 * types then need FIDOU2F or PACKED attestation. Every failure throws WEBAUTH010.
	 */
	private static void validateKey(AuthenticatorKeyType keyType, String credentialIdRecoded, PublicKeyCredential cred, AuthenticatorData authenticatorData, JSONArray transportArray) throws IAMException {
		if(transportArray != null && transportArray.length() > 0) {
			if(keyType == AuthenticatorKeyType.yubikey) {
				for(int i = 0; i <transportArray.length(); i++) {
					if(AuthenticatorTransport.nfc.name().equals(transportArray.get(i)) || AuthenticatorTransport.usb.name().equals(transportArray.get(i))) {
						return;
					}
				}
				throw new IAMException(IAMErrorCode.WEBAUTH010);
			}
		} else {
			
			if(keyType == AuthenticatorKeyType.passkey) {
				if(credentialIdRecoded.length() != 28 || (AuthenticatorModel.getAuthenticatorModel(authenticatorData.getAttData().getAaguid()) != null) ||  authenticatorData.isBackupEligible() == false || authenticatorData.getBackupState() == false) {
					throw new IAMException(IAMErrorCode.WEBAUTH010);
				}
			} else if(cred.getAttestationType() != AttestationStatementEnum.FIDOU2F && cred.getAttestationType() != AttestationStatementEnum.PACKED) {
				throw new IAMException(IAMErrorCode.WEBAUTH010);
			}
		}
	}
}
