/*
 * Builds WebAuthn credential creation options for a user and then verifies and stores the
 * registration the client sends back, for either a passkey or a yubikey key type. generate issues
 * a fresh challenge and lists the user's stored credentials for exclusion. register compares the
 * challenge it is given (standard base64) with the one in the client data. register first runs
 * validateKey, then checks the client data type, challenge, origin, flags, rpId hash and
 * attestation, converts the public key, and POSTs the registration record. The shorter overloads
 * read the cookie domain and server URL from the current request. decodeDEREncodedOctetStr is a
 * separate ASN.1 helper.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.webauthn.Algorithm;
import com.zoho.accounts.internal.webauthn.AttestationObject;
import com.zoho.accounts.internal.webauthn.AuthenticatorAttestationResponse;
import com.zoho.accounts.internal.webauthn.AuthenticatorData;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.internal.webauthn.newattestation.AttestationStatement;
import com.zoho.accounts.internal.webauthn.newattestation.TPMAttestationStatement;
import com.zoho.accounts.internal.webauthn.newattestation.WebAuthnConstant;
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

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTF8String;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebAuthnUtil {

    // SHA-256 fingerprint of the signing certificate of the OneAuth app, used to validate Android passkey origins
    private static byte[] oneAuthSha256FingerPrint = DatatypeConverter.parseHexBinary(AccountsConfiguration.getConfiguration( "oneauth.passkey.sha256.origin.fingerprint","D1:22:97:86:4C:2A:CB:BA:D3:38:C9:23:79:91:CC:BD:71:39:BC:E3:03:CD:B3:ED:E2:97:05:8E:83:4A:7C:28").replaceAll(":", ""));

    public static JSONObject generate(User user, WebauthnConst.AuthenticatorKeyType keyType) throws ResourceException {
        // Needs a current request, because the server URL passed on comes from it.
        return generate(user, keyType, IAMProxy.getIAMCookieDomain(), AccountsConfiguration.WEBAUTHN_RELYING_PARTY_NAME.toStringValue(), com.adventnet.iam.internal.Util.getServerUrl(IAMUtil.getCurrentRequest()));
    }

    /**
     * As above, for the relying party of the given cookie domain and name, served at serverUrl.
     */
    public static JSONObject generate(User user, WebauthnConst.AuthenticatorKeyType keyType, String cookieDomain, String rpName, String serverUrl) throws ResourceException {
        // The WebAuthn user id is the base64 SHA-256 of the zuid bytes, so it is the same on every
        // call for a user and the raw zuid is not sent. getBytes uses the platform default
        // charset.
        String userId = BaseEncoding.base64().encode(com.zoho.accounts.internal.webauthn.CryptoUtil.sha256Digest(user.getZuid().getBytes()));
        String challenge = WebAuthnAuthFactor.generateRandomChallenge();

        // A cookie domain such as ".a.b" becomes the rpId "a.b"; register derives the rpId the
        // same way, so its hash check matches.
        String rpDomain = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
        JSONObject rp = new JSONObject().put("id", rpDomain).put("name", rpName);
        JSONObject userJ = new JSONObject().put("id", userId).put("name", user.getFirstName()).put("displayName", user.getDisplayName());

        // ES256 is listed before RS256, which sets the client's order of preference. These are the
        // EC and RSA key types that register can convert.
        JSONArray pubKeyCredParams = new JSONArray()
            .put(new JSONObject().put("type", "public-key").put("alg", Algorithm.ES256.encodeToInt()))
            .put(new JSONObject().put("type", "public-key").put("alg", Algorithm.RS256.encodeToInt()));

        JSONObject jo = new JSONObject()
                .put("rp", rp)
                .put("user", userJ)
                .put("pubKeyCredParams", pubKeyCredParams)
                .put("challenge", challenge)
                .put("timeout", AccountsConfiguration.WEBAUTHN_VALIDATION_TIMEOUT.toLongValue());

        //Fetching existing WebAuthn key
        AccountsProto.Account.User.YubikeyRegistrationData[] registeredkeys = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).GETS();
        // When GETS returns null, neither excludeCredentials nor existingKeyNames is added. Stored
        // key handles are base64url and are re-encoded to standard base64 for the client.
        if(registeredkeys != null) {
            JSONArray existingKeyNames = new JSONArray();
            JSONArray excludeCredentials = new JSONArray();
            for (AccountsProto.Account.User.YubikeyRegistrationData key : registeredkeys) {
                excludeCredentials.put(new JSONObject()
                        .put("type", "public-key")
                        .put("id", BaseEncoding.base64().encode(BaseEncoding.base64Url().decode(key.getKeyhandle())))
                );
                existingKeyNames.put(key.getYubikeyId());
            }
            jo.put("excludeCredentials", excludeCredentials);
            jo.put("existingKeyNames", existingKeyNames);
        }
        // Direct attestation asks the authenticator for its attestation statement, which register
        // then verifies.
        jo.put("attestation", WebAuthnConstant.AttestationConveyancePreference.direct.getString());

        JSONObject authenticatorAttachment=new JSONObject();
        boolean isPasskey = (keyType==WebauthnConst.AuthenticatorKeyType.passkey);
        // Passkeys require user verification and a resident (discoverable) key, and register
        // enforces the UV flag to match. Other key types only prefer verification and are limited
        // to cross-platform authenticators.
        if(isPasskey) {
            authenticatorAttachment.put("userVerification", "required");
            authenticatorAttachment.put("residentKey", "required");
        } else {
            authenticatorAttachment.put("userVerification", "preferred");
            authenticatorAttachment.put("authenticatorAttachment", "cross-platform");
        }
        jo.put("authenticatorSelection", authenticatorAttachment);
        // The appidExclude extension also excludes credentials registered under the legacy FIDO
        // AppID, given here as the server URL.
        jo.put("extensions", new JSONObject().put("appidExclude", serverUrl));

        return jo;
    }

    public static JSONObject register(User user, ResourceObject resourceObject, String authenticatorName, String challenge, WebauthnConst.AuthenticatorKeyType keyType) throws Exception {
        // Like the generate overload, this needs a current request for the cookie domain and
        // server URL.
        return register(user, resourceObject, authenticatorName, challenge, keyType, IAMProxy.getIAMCookieDomain(), com.adventnet.iam.internal.Util.getServerUrl(IAMUtil.getCurrentRequest()));
    }

    /**
     * As above, for the relying party of the given cookie domain, served at serverUrl.
     */
    public static JSONObject register(User user, ResourceObject resourceObject, String authenticatorName, String challenge, WebauthnConst.AuthenticatorKeyType keyType, String cookieDomain, String serverUrl) throws Exception {
        String keyHandle = (String)resourceObject.get("id");
        // Decoding and re-encoding normalises the id to padded base64url. This form is used as the
        // credential id, checked by length in validateKey, and stored as the key handle.
        String credentialIdRecoded=BaseEncoding.base64Url().encode(BaseEncoding.base64Url().decode(keyHandle));
        String type = (String)resourceObject.get("type");
        JSONObject response = (JSONObject)resourceObject.get("response");
        // Transports are optional; null here selects the no-transport rules in validateKey and
        // leaves the stored transports empty.
        JSONArray transportArray = response.has("transports") ? response.getJSONArray("transports"): null;
        AuthenticatorAttestationResponse attestation = new AuthenticatorAttestationResponse(response);
        AttestationObject attestObject = attestation.getAttestationObject();
        AuthenticatorData authenticatorData = attestObject.getAuthenticatorData();
        PublicKeyCredential cred = new PublicKeyCredential(credentialIdRecoded, type,BaseEncoding.base64Url().decode(keyHandle), attestation);

        // Rejects a key with WEBAUTH010 before any client data is examined.
        validateKey(keyType,credentialIdRecoded,cred,authenticatorData,transportArray);

        String clientDataResponse = response.getString("clientDataJSON");
        // clientDataJSON arrives as standard base64, but its challenge is base64url, while the
        // stored challenge is standard base64. Comparing decoded bytes at the next step avoids the
        // encoding differences.
        byte[] clientDataBytes = BaseEncoding.base64().decode(clientDataResponse);
        JSONObject clientData = new JSONObject(new String(clientDataBytes, StandardCharsets.UTF_8));
        String responseChallege = clientData.getString("challenge");
        // Requiring "webauthn.create" rejects client data produced for an assertion rather than a
        // registration.
        if(!"webauthn.create".equals(clientData.getString("type"))) {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH001);
        }

        byte[] sessionChallenge = BaseEncoding.base64().decode(challenge);
        byte[] clientSessionChallenge = BaseEncoding.base64Url().decode(responseChallege);
        if(!Arrays.equals(sessionChallenge, clientSessionChallenge)) {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH002);
        }

        // Starts as the cookie-derived rpId. For Android passkey origins it may be replaced from
        // configuration before the hash check.
        String rpId = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
        if(keyType==WebauthnConst.AuthenticatorKeyType.passkey) {//passkey
            // Verify that the User Present and User Verified flags are set
            if (!authenticatorData.isUP() || !authenticatorData.isUV()) {
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH011);
            }
            // The origin value for the passkey app is "android:apk-key-hash:<hash>" where
            // <hash> is the app's signing certificate fingerprint in URL-safe Base64 encoding.
            String origin = clientData.getString("origin");
            if (origin.startsWith("android:apk-key-hash:")) {
                // Splitting "android:apk-key-hash:<hash>" on ':' puts the hash at index 2.
                // Base64url contains no colons, so the hash stays whole.
                String[] orginSplit = origin.split(":");
                byte[] androidOriginHashDecoded = BaseEncoding.base64Url().decode(orginSplit[2]);
                if(!Arrays.equals(androidOriginHashDecoded,oneAuthSha256FingerPrint)) {
                    throw new IAMException(IAMException.IAMErrorCode.WEBAUTH003);
                }
                // With neither setting configured, the rpId is the empty prefix plus the
                // cookie-derived rpId, so it is unchanged.
                String rpIdPrefix = (String)AccountsConfiguration.getConfigurationTyped("android.passkey.relying.party.prefix.append","");
                String rpIdConfig = (String)AccountsConfiguration.getConfigurationTyped("android.passkey.relying.party", rpId);
                rpId = rpIdPrefix + rpIdConfig;
            } else { // browser - the origin must belong to the relying party domain
                boolean isOriginMatchingCookieDomain = origin.endsWith("."+rpId) || IAMUtil.getDomain(origin).equals(rpId);
                if(!isOriginMatchingCookieDomain) {
                    throw new IAMException(IAMException.IAMErrorCode.WEBAUTH003);
                }
            }
        } else { //yubikey
            // Security keys need only the User Present flag, and their origin must equal the
            // server URL exactly.
            if (!authenticatorData.isUP()) {
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH011);
            }
            if (!serverUrl.equals(clientData.getString("origin"))) {//wrongOrigin
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH003);
            }
        }

        // The authenticator signs over SHA-256 of the rpId it was asked for, so this catches a
        // credential created for another relying party. For Android origins the configured rpId is
        // hashed.
        byte [] rpIdHash = com.zoho.accounts.internal.webauthn.CryptoUtil.sha256Digest(rpId.getBytes(StandardCharsets.UTF_8));
        if(!Arrays.equals(authenticatorData.getRpIdHash(), rpIdHash)) {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH006);
        }
        
        // The configuration flag, default false, selects the generic flow, in which the
        // attestation format chooses the AttestationStatement implementation.
        if(((Boolean)(AccountsConfiguration.getConfigurationTyped("enable.webauthn.attestation.verification.new.flow", false)))){
        	AttestationStatement attStmt = AttestationStatement.getInstance(attestObject.getFormat(), attestObject.getAttStmtMap());
        	attStmt.verifyAttestationStatement(cred);
		}else{
			/*
			* "tpm" attestation statements are verified directly; otherwise the credential is
			* registered with the matching server when the attestation type is "FIDOU2F" or "PACKED".
			*  */
			if (!"tpm".equals(attestObject.getFormat())) {
				// The attestation type is read from the credential. FIDOU2F and PACKED go to their
				// servers with the same rpId as the hash check.
				switch (cred.getAttestationType()) {
					case FIDOU2F:
						U2FServer.registerCredential(cred,rpId);
						break;
					case PACKED:
						PackedServer.registerCredential(cred,rpId);
						break;
					default:
						break;
				}
			} else {
				// Used in the older flow for the "tpm" format only.
				AttestationStatement tpmAttStmt = new TPMAttestationStatement(attestObject.getAttStmtMap());
				tpmAttStmt.verifyAttestationStatement(cred);
			}
		}

        // The key comes from the attested credential data. Only RSA and EC keys are accepted,
        // matching the algorithms offered by generate; any other key fails with WEBAUTH007.
        CredentialPublicKey cpk = authenticatorData.getAttData().getPublicKey();

        PublicKey pk = null;
        if(cpk instanceof RsaKey) {
            pk = com.zoho.accounts.internal.webauthn.CryptoUtil.getRSAPublicKey((RsaKey)cpk);
        } else if(cpk instanceof EccKey) {
            pk = com.zoho.accounts.internal.webauthn.CryptoUtil.getECPublicKey((EccKey)cpk);
        } else {
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH007);
        }

        // getEncoded on a Java public key normally gives its X.509 SubjectPublicKeyInfo form,
        // stored here as standard base64.
        String b64PublicKey = Base64.getEncoder().encodeToString(pk.getEncoded());
        // Transports are stored as the comma-separated int values of the enum constants, e.g. two
        // transports give "x,y" with no trailing comma; the value is empty when none are reported.
        // valueOf throws for a name that is not an enum constant, failing the registration.
        String transports = "";
        if(transportArray != null && transportArray.length() > 0) {
            for (int i = 0; i < transportArray.length(); i++) {
                transports += WebauthnConst.AuthenticatorTransport.valueOf(transportArray.getString(i)).getIntValue();
                if (i < (transportArray.length()-1)) {
                    transports += ",";
                }
            }
        }

        // The counter starts at the authenticator's sign count, and the signature algorithm and
        // key type are stored as their int codes.
        AccountsProto.Account.User.YubikeyRegistrationData yurd = AccountsProto.Account.User.YubikeyRegistrationData.newBuilder()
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

        // The record is stored before the response is built, so the encryption and formatting
        // below run after the key already exists.
        RestProtoUtil.POST(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()),yurd);
        AccountsConstants.AuthModes authMode = (keyType == WebauthnConst.AuthenticatorKeyType.passkey) ? AccountsConstants.AuthModes.passkey : AccountsConstants.AuthModes.yubikey;
        // This unqualified CryptoUtil is the one in this package, not the webauthn CryptoUtil used
        // above. The name is encrypted for e_keyName and HTML-encoded for key_name.
        String e_keyName = CryptoUtil.EAREncrypt("accounts.ear.secret.label", authenticatorName,true);
        JSONObject passkey_details = new JSONObject().put("key_name", IAMEncoder.encodeHTML(authenticatorName))
                .put("e_keyName", e_keyName)
                .put("created_time_elapsed", WebClientUtil.returnDateString(com.adventnet.iam.internal.Util.getDateFormat(IAMUtil.getCurrentRequest(), user), System.currentTimeMillis(), IAMUtil.getCurrentRequest()));
        // The details are wrapped under the passkey or yubikey auth mode, chosen by the key type.
        return new JSONObject().put(authMode.toString(),passkey_details);
    }

    /**
     * Returns normally when the key is acceptable and throws WEBAUTH010 otherwise.
     */
    private static void validateKey(WebauthnConst.AuthenticatorKeyType keyType, String credentialIdRecoded, PublicKeyCredential cred, AuthenticatorData authenticatorData, JSONArray transportArray) throws IAMException {
        // With transports reported, a yubikey must use nfc or usb; any other key type is accepted.
        // Without transports, a passkey must have a 28 character credential id, an unknown authenticator model
        // and be backup eligible and backed up; other key types must use FIDOU2F or PACKED attestation.
        if(transportArray != null && transportArray.length() > 0) {
            if(keyType==WebauthnConst.AuthenticatorKeyType.yubikey) {
                for (int i = 0; i < transportArray.length(); i++) {
                    // Entries are compared as objects against the enum names "nfc" and "usb", so
                    // only exact lowercase names match.
                    if(WebauthnConst.AuthenticatorTransport.nfc.name().equals(transportArray.get(i)) || WebauthnConst.AuthenticatorTransport.usb.name().equals(transportArray.get(i))) {
                        return;
                    }
                }
                throw new IAMException(IAMException.IAMErrorCode.WEBAUTH010);
            }
            // Passkeys that report transports pass without further checks here.
            return;
        } else {
            if(keyType==WebauthnConst.AuthenticatorKeyType.passkey) {
                // The id is padded base64url, so 28 characters means a 19 to 21 byte credential
                // id. A null model means the AAGUID is not one of the known authenticator models.
                if(credentialIdRecoded.length()==28 &&
                        WebauthnConst.AuthenticatorModel.getAuthenticatorModel(authenticatorData.getAttData().getAaguid()) == null &&
                                authenticatorData.isBackupEligible() && authenticatorData.getBackupState()) {
                    return;
                }
            } else {
                // Without transports, the attestation type alone decides for yubikeys.
                if(cred.getAttestationType()==WebauthnConst.AttestationStatementEnum.FIDOU2F || cred.getAttestationType()==WebauthnConst.AttestationStatementEnum.PACKED) {
                    return;
                }
            }
            throw new IAMException(IAMException.IAMErrorCode.WEBAUTH010);
        }
    }

    /**
     * Decodes a DER encoded UTF8String.
     * @param byteArr DER encoded bytes
     * @return the decoded string, or null if the input is null or not a UTF8String
     * @throws IOException
     */
    public static String decodeDEREncodedOctetStr(byte[] byteArr) throws IOException {
        // Null input returns null without opening a stream. Only the first ASN.1 object is read,
        // and the stream is closed by try-with-resources.
        if(byteArr!=null) {
            try(ASN1InputStream asn1InputStream = new ASN1InputStream(byteArr)) {
                ASN1Primitive asn1Primitive = asn1InputStream.readObject();
                // Any primitive other than a DER UTF8String falls through to return null.
                if(asn1Primitive instanceof DERUTF8String){
                    DERUTF8String derUtf8String = (DERUTF8String) asn1Primitive;
                    return derUtf8String.getString();
                }
            }
        }
        return null;
    }
}
