/*
 * Constant sets for WebAuthn handling: attestation formats, transports and key kinds with integer
 * codes, and a table from authenticator AAGUID strings to model constants. Each integer enum pairs
 * getIntValue with a static reverse lookup, so a number can be turned back into its constant.
 */
package com.zoho.accounts.internal.webauthn;

public interface WebauthnConst
{
    enum AttestationStatementEnum
    {
        FIDOU2F, PACKED, NONE;
    }

    enum AuthenticatorTransport
    {
        /**
         * Codes 0 to 5 are what getAuthenticatorTransport resolves, so changing a code changes
         * what an existing number maps to.
         */
        usb(0),
        nfc(1),
        internal(2),
        hybrid(3),
        cable(4),
        ble(5);
        ;
        private AuthenticatorTransport(int transport)
        {
            this.transport=transport;
        }

        public int getIntValue()
        {
            return transport;
        }
        
        /**
         * The constructor always replaces the -1 initial value, since every constant passes a
         * code.
         */
        private int transport=-1;
        
        /**
         * Scans values() in order; a code with no match, such as -1 or 6, returns null, so callers
         * must handle null.
         */
        public static AuthenticatorTransport getAuthenticatorTransport(int transport)
        {
            for(AuthenticatorTransport aT:AuthenticatorTransport.values())
            {
                if(aT.getIntValue()==transport)
                {
                    return aT;
                }
            }
            return null;
        }
    }

    enum AuthenticatorKeyType{
        yubikey(0),
        passkey(1);
        private int keyType=-1;
        private AuthenticatorKeyType(int keyType){
            this.keyType=keyType;
        }
        public int getIntValue(){
            return keyType;
        }
        /**
         * Codes 0 and 1 resolve to the two constants; any other code returns null.
         */
        public static AuthenticatorKeyType getAuthenticatorKeyType(int keyType){
            for(AuthenticatorKeyType aK: AuthenticatorKeyType.values()){
                if(aK.getIntValue()==keyType) {
                    return aK;
                }
            }
            return null;
        }
    }
    /**
     * Several constants share one display name but carry different AAGUIDs, so one model can
     * appear under more than one AAGUID.
     */
    enum AuthenticatorModel{
        Security_Key_by_Yubico_with_NFC("149a2021-8ef6-4133-96b8-81f8d5b7f1f5", "Security Key by Yubico with NFC"),
        Security_Key_by_Yubico_with_NFC1("6d44ba9b-f6ec-2e49-b930-0c8fe920cb73", "Security Key by Yubico with NFC"),
        YubiKey_5_Series_with_NFC("2fc0579f-8113-47ea-b116-bb5a8db9202a","YubiKey 5 Series with NFC"),
        YubiKey_5_Series_with_NFC1("fa2b99dc-9e39-4257-8f92-4a30d23c4118","YubiKey 5 Series with NFC"),
        Security_Key_by_Yubico("b92c3f9a-c014-4056-887f-140a2501163b","Security Key by Yubico"),
        Security_Key_by_Yubico1("f8a011f3-8c0a-4d15-8006-17111f9edc7d","Security Key by Yubico"),
        YubiKey_5_FIPS_Series("73bb0cd4-e502-49b8-9c6f-b59445bf720b","YubiKey 5 FIPS Series"),
        YubiKey_5Ci_FIPS("85203421-48f9-4355-9bc8-8a53846e5083","YubiKey 5Ci FIPS"),
        YubiKey_5_FIPS_Series_with_NFC("c1f9a0bc-1dd2-404a-b27f-8e29047a43fd","YubiKey 5 FIPS Series with NFC"),
        YubiKey_5Ci("c5ef55ff-ad9a-4b9f-b580-adebafe026d0","YubiKey 5Ci"),
        YubiKey_5_Series("cb69481e-8ff7-4039-93ec-0a2729a154a8","YubiKey 5 Series"),
        YubiKey_5_Series1("ee882879-721c-4913-9775-3dfcce97072a","YubiKey 5 Series"),
        YubiKey_Bio_Series("d8522d9f-575b-4866-88a9-ba99fa02f35b","YubiKey Bio Series");
        private String aaguid;
        private String authenticatorName;

        private AuthenticatorModel(String aaguid,String authenticatorName){
            this.aaguid=aaguid;
            this.authenticatorName=authenticatorName;
        }
        /**
         * Matching uses String.equals, so the AAGUID must be in the same lowercase hyphenated
         * form, and a null or unknown argument returns null. The result comes from toString, so it
         * is the constant's name: a match on a model's second AAGUID returns the name ending in 1,
         * not the display text.
         */
        public static String getAuthenticatorModel(String aaguid){
            for(AuthenticatorModel authenticatorAAGUID: AuthenticatorModel.values()){
                if(authenticatorAAGUID.aaguid.equals(aaguid)) {
                    return authenticatorAAGUID.toString();
                }
            }
            return null;
        }
    }
}
