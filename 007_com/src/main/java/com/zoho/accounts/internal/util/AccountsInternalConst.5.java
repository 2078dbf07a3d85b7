package com.zoho.accounts.internal.util;

import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.w3c.dom.Element;

public interface AccountsInternalConst {
    class OAuthConstants {
        /**
         * isOAuthType is false only for password and none.
         */
        public enum OAuthAccessGrantType {
            authorization_code(true),
            password(false),
            refresh_token(true),
            enhancement_scope_token(true),
            enhancement_scope(true),
            client_credentials(true),
            client_mobile_sso(true),
            device_request(true),
            device_token(true),
            client_request(true),
            token(true),
            remote_token(true),
            update_scopes(true),
            update_scopes_token(true),
            authtooauth(true),
            client_authtooauth(true),
            native_mobile_token(true),
            remote_login_token(true),
            jwtBearer("urn:ietf:params:oauth:grant-type:jwt-bearer", true),
            none(false);

            boolean isOAuthType = false;
            String grantTypeValue = null;

            OAuthAccessGrantType(final boolean isOauthType) {
                this.isOAuthType = isOauthType;
            }

            OAuthAccessGrantType(final String grantTypeValue, final boolean isOauthType) {
                this(isOauthType);
                this.grantTypeValue = grantTypeValue;
            }

            public boolean isOAuthType() {
                return isOAuthType;
            }

            /**
             * A null input gives null, but an unrecognised one gives none. Callers must check for
             * both. Matching is case-sensitive against either the constant name or grantTypeValue.
             * jwtBearer therefore accepts both "jwtBearer" and its URN. Constants without a
             * grantTypeValue can only match by name.
             */
            public static OAuthAccessGrantType getGrantType(final String type) {
                if (type == null) {
                    return null;
                }

                for (OAuthAccessGrantType gType : OAuthAccessGrantType.values()) {
                    if (type.equals(gType.name()) || type.equals(gType.grantTypeValue)) {
                        return gType;
                    }
                }

                return none;
            }
        }

        public enum OAuthTokenType {
            authorization_code, Bearer, password, refresh_token, client_credentials, api_key, update_scope, none;

            public String getValue() {
                return name();
            }

            /**
             * The input is lower-cased before the lookup, and a null input throws
             * NullPointerException rather than returning null. An unknown value is logged and
             * gives null.
             */
            public static OAuthTokenType getTokenType(String type) {
                try {
                    return OAuthTokenType.valueOf(type.toLowerCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING,
                            "Unknown Grant Type " + type, e);
                    return null;
                }
            }
        }

        public enum OAuthClientAssertionType {
            jwt_assertion("urn:ietf:params:oauth:client-assertion-type:jwt-bearer"),
            saml_assertion("urn:ietf:params:oauth:client-assertion-type:saml2-bearer");

            String assertionValue;

            OAuthClientAssertionType(String assertionValue) {
                this.assertionValue = assertionValue;
            }

            public String getAssertionValue() {
                return this.assertionValue;
            }

            /**
             * A value rejected by Util.isValid, or one that is not exactly one of the URNs, gives
             * null.
             */
            public static OAuthClientAssertionType getAssertionType(final String assertionValue) {
                if (!Util.isValid(assertionValue)) {
                    return null;
                }

                for (OAuthClientAssertionType type : OAuthClientAssertionType.values()) {
                    if (type.getAssertionValue().equals(assertionValue)) {
                        return type;
                    }
                }

                return null;
            }
        }

        public enum OAuthResponseType {
            JSON;

            /**
             * The input is upper-cased, so "json" matches JSON. Null throws NullPointerException,
             * and an unknown value gives null.
             */
            public static OAuthResponseType getResponseType(String type) {
                try {
                    return OAuthResponseType.valueOf(type.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING,
                            "Unknown OAuthAccess Type " + type, e);
                    return null;
                }
            }
        }

        public enum OAuthResponseMode {
            QUERY, FRAGMENT;

            /**
             * The input is trimmed and upper-cased first, so " query " gives QUERY. Null throws
             * NullPointerException.
             */
            public static OAuthResponseMode getResponseMode(String mode) {
                try {
                    return OAuthResponseMode.valueOf(mode.trim().toUpperCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING,
                            "Unknown OAuth Response Mode " + mode, e);
                    return null;
                }
            }
        }

        /**
         * scopeType 1 marks OpenID Connect scopes (isOIDCScope), 2 marks master scopes
         * (isMasterScope, only MOBILEACCESS) and 0 marks the rest. isDescRequired is true exactly
         * when an i18n key was given.
         */
        public enum OAuthInternalScope {
            EMAIL(1, "IAM.OAUTH.EMAIL.SCOPE.DESC"), 
            PROFILE(1, "IAM.OAUTH.PROFILE.SCOPE.DESC"), 
            OPENID(1, "IAM.OAUTH.OPENID.LINK"),
            FHIRUSER(1, "IAM.OAUTH.PROFILE.SCOPE.DESC", true),
            PHONE(1, "IAM.OAUTH.PHONE.SCOPE.DESC"), 
            LAUNCH(1, "launch", true), 
            MOBILEACCESS(2),
            SCOPEUPDATE(0),
            INTERNALTOKEN(0),
            OFFLINE_ACCESS(0),
            ONLINE_ACCESS(0, "IAM.OAUTH.ONLINE.ACCESS.DESC");

            private int scopeType;
            private String i18nKey = null;
            private boolean isCharm = false;

            OAuthInternalScope(int scopeType) {
                this.scopeType = scopeType;
            }

            OAuthInternalScope(int scopeType, String i18nKey) {
                this.scopeType = scopeType;
                this.i18nKey = i18nKey;
            }

            OAuthInternalScope(int scopeType, String i18nKey, boolean isCharm) {
                this(scopeType, i18nKey);
                this.isCharm = isCharm;
            }

            public String getI18nKey() {
                return this.i18nKey;
            }

            public boolean isDescRequired() {
                return i18nKey != null;
            }

            /**
             * The match ignores case, so "openid" and "OPENID" both give OPENID. A null scope
             * throws NullPointerException here, unlike isInternalscope and isMasterScope, which
             * return false for it.
             */
            public static OAuthInternalScope getInternalscope(final String scope) {
                for (OAuthInternalScope is : OAuthInternalScope.values()) {
                    if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
                        return is;
                    }
                }

                return null;
            }

            public static boolean isInternalscope(final String scope) {
                if (!Util.isValid(scope)) {
                    return false;
                }

                for (OAuthInternalScope is : OAuthInternalScope.values()) {
                    if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
                        return true;
                    }
                }

                return false;
            }

            public static boolean isMasterScope(final String scope) {
                if (!Util.isValid(scope)) {
                    return false;
                }

                for (OAuthInternalScope is : OAuthInternalScope.values()) {
                    if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
                        return is.scopeType == 2;
                    }
                }

                return false;
            }

            /**
             * Gives null for a name that is not an internal scope. Every match is reported with
             * operation type ALL.
             */
            public static AppResourceProto.App.Scope.ScopeDescriptions getDescription(final String scope) {
                final OAuthInternalScope scp = getInternalscope(scope);

                if (scp != null) {
                    // When no message exists for the key, the key itself becomes the description.
                    // LAUNCH, for example, would read "launch".
                    String desc = scp.isDescRequired() ? I18NUtil.getMessageOrDefault(scp.getI18nKey(), scp.getI18nKey())
                            : null;
                    return AppResourceProto.App.Scope.ScopeDescriptions.newBuilder()
                            .setOperationType(OAuthTokenManager.OAuthScopeOperation.ALL.name())
                            .setDescription(desc)
                            .build();
                }

                return null;
            }

            public boolean isCharm() {
                return isCharm;
            }

            public boolean isOIDCScope() {
                return scopeType == 1;
            }

        }

        public enum OAuthAccessType {
            ONLINE(1), OFFLINE(2), ONLINE_REFRESH(3);

            private int value;

            OAuthAccessType(int val) {
                this.value = val;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * Unknown strings fall back to ONLINE instead of failing. A null string still throws
             * NullPointerException, because trim() runs before the try can catch anything.
             */
            public static OAuthAccessType getAccessType(String type) {
                try {
                    return OAuthAccessType.valueOf(type.trim().toUpperCase());
                } catch (IllegalArgumentException e) {
                    return ONLINE;
                }
            }

            /**
             * An int outside 1..3 falls back to ONLINE, so isRTNeeded gives false for it.
             */
            public static OAuthAccessType getAccessType(int type) {
                for (OAuthAccessType oat : OAuthAccessType.values()) {
                    if (type == oat.getValue()) {
                        return oat;
                    }
                }

                return OAuthAccessType.ONLINE;
            }

            /**
             * A refresh token is needed only for OFFLINE (2) and ONLINE_REFRESH (3).
             */
            public static boolean isRTNeeded(int type) {
                final OAuthAccessType oat = getAccessType(type);
                if (oat == OFFLINE || oat == ONLINE_REFRESH) {
                    return true;
                }

                return false;
            }
        }

        /**
         * getAsInt returns the explicit codes 1..53, not ordinal() (which starts at 0). Each code
         * must stay unique. updateUsage is true only for the entries built with the two-argument
         * constructor.
         */
        public enum OAuthAuditOpeation {
            GENERATE_GRANT_TOKEN(1),
            VALIDATE_GRANT(2),
            GENERATE_ACCESSTOK_GRANT(3),
            GENERATE_REFRESH_TOKEN(4),
            GENERATE_ACCESSTOK_REFRESH(5),
            DELETE_REFRESH(6),
            VALIADTE_ACCESS(7, true),
            DELETE_ACCESS(8),
            UPDATE_VERIFY(9),
            GENERATE_INT_REFRESH_TOKEN(10, true),
            UPDATE_SCOPE_MOBILEAPP(11),
            GENERATE_CLIENT_OAUTH(12, true),
            GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH(13),
            UPDATE_REFRESH_TOKEN_SCOPES(14),
            SELF_GRANT_TOKEN(15),
            AUTH_TO_EXTERNAL_OAUTH(16),
            AUTH_TO_SELF_OAUTH(17),
            INACTIVE_REFRESH_TOKEN(18),
            SILENT_ACTIVATING_TOKEN(19),
            CROSS_DC_DEVICE_TOKEN_ACCEPT(20),
            CREATE_OAUTH_CLIENT(21, true),
            PROMPT_ACTIVATE_INTERNAL_TOKEN(22),
            SILENT_SCOPE_ENHANCEMENT(23),
            EXTERNAL_CLIENT_SCOPE_ENHACEMENT(24),
            CROSS_DC_USER_MIGRATION_REFRESH_TOKEN(25),
            UPDATE_SCOPE_EXTERNAL(26),
            UPDATE_SCOPE_INTERNAL(27),
            INACTIVATE_MOBILE_REFRESH_TOKEN(28),
            ACTIVATE_MOBILE_REFRESH_TOKEN(29),
            VALIDATE_API_TOKEN(30, true),
            GENERATE_API_TOKEN(31, true),
            DELETE_API_TOKEN(32),
            GENERATE_OEMBED_ACCESS_TOKEN(33),
            GENERATE_ACCESS_TOKEN(34, true),
            MOBILE_SIGN_UP_GRANT_TOKEN(35),
            JWT_VALIDATE(36, true),
            JWT_PARENT_TOKEN_VALIDATE(37),
            CUSTOM_OAUTH_TOKEN_VALIDATE(38),
            CHILD_PARENT_TOKEN_VALIDATE(39),
            CHILD_PARENT_API_KEY_VALIDATE(40),
            APP_VERIFY_CREATE_OAUTH_CLIENT(41, true),
            APP_VERIFY_CREATE_REFRESH_TOKEN(42, true),
            GENERATE_CP_REMOTE_AUTH_JWT(43),
            VERIFY_INSTALL_CREATE_OAUTH_CLIENT(44, true),
            VERIFY_INSTALL_CREATE_REFRESH_TOKEN(45, true),
            CLONE_SESSION_CREATION(46),
            CLONE_SESSION_ASSOCIATION(47),
            CLONE_SESSION_ACCESS_TOKEN(48),
            CLONE_SESSION_TERMINATION(49),
            VALIDATE_FOR_ORG_INFO(50),
            GENERATE_SCHEDULER_TOKEN(51),
            AGENT_TOKEN_CREATION(52),
            ROTATE_REFRESH_TOKEN(53);

            int oType = 0;

            boolean updateUsage = false;

            OAuthAuditOpeation(int type) {
                this.oType = type;
            }

            OAuthAuditOpeation(int type, boolean updateUsg) {
                this.oType = type;
                this.updateUsage = updateUsg;
            }

            public int getAsInt() {
                return oType;
            }

            public boolean updateUsage() {
                return this.updateUsage;
            }
        }
        
        public enum OAuthDefaultScopeType {
            NORMAL(1), ALLOWED_SCOPES(5), IAM2_METHOD(6);
            
            int type;

            OAuthDefaultScopeType(int type) {
                this.type = type;
            }
            
            public int getType() {
                return this.type;
            }
            
            /**
             * An unknown int gives NORMAL. Only 1, 5 and 6 map to other constants.
             */
            public static OAuthDefaultScopeType getType(int type) {
                for(OAuthDefaultScopeType t : OAuthDefaultScopeType.values()) {
                    if(t.type == type) {
                        return t;
                    }
                }
                
                return NORMAL;
            }
        }
        
        public enum RefreshTokenKeys {
            REMOTE_TOKEN_KEY("remote_login_type"),
            ENCRYPTION_KEY_NAME("M_PRIVATE_KEY"),
            REFRESH_TOKEN_SCOPES("REFRESH_TOKEN_SCOPES"),
            LAUNCH_CONTEXT_PARAM("l_p"),
            IS_PKCE_EXCHANGE_TOKEN("pkce_exge"),
            CONFIRMATION_CODE("confirmation_code_count"),
            MOBILE_APP_MIGRATED("is_migrated"),
            REMOTE_JWT_USAGE_INFO("REMOTE_JWT_INFO"),
            CLONE_SESSION_INFO("session_info"),
            CLONE_SESSION_ASSOCIATED_TOKEN("ass_session_token"),
            DEVICE_VERIFICATION_STATUS("device_verify_status"),
            NONCE("nonce"),
            EXPIRY_TIME("expiry_time");

            String keyName;

            RefreshTokenKeys(String keyName){
                this.keyName = keyName;
            }

            public String getKeyName(){
                return keyName;
            }

            /**
             * The match ignores case, and a null or unknown name gives null. Key names must stay
             * distinct ignoring case, or the first declared one wins.
             */
            public static RefreshTokenKeys getKey(String keyName){
                for(RefreshTokenKeys key : RefreshTokenKeys.values()){
                    if(key.getKeyName().equalsIgnoreCase(keyName)){
                        return key;
                    }
                }

                return null;
            }
        } 
    }

    enum OAuthSessionGrantType {
        JS(1);

        private int type;

        OAuthSessionGrantType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    enum ActionRuleAttribute {
        OPERATION("iam-operation",1),
        TEMP_TOKEN_URI("pauth",2),
        INCREMENTAL_TEMPTOKEN_URI("update-validationcount",2),
        CAPTCHA_THRESHOLD("captcha-threshold",3),
        BLOCK_THRESHOLD("block-threshold",3),
        HTTPS("https",2),
        MOBILE("mobile",2),
        USER_NEEDED("user-needed",2),
        NONE("none",1),
        BLOCK_REFERRER("block-referrer",2),
        RELOGIN_URI("relogin",2),
        AUTH_API("auth-api",2);

        private String operation = null;
        private int valueType = 1;

        ActionRuleAttribute(String oper, int valuetype){
            this.operation = oper;
            this.valueType = valuetype;
        }

        public String getValue() {
            return operation;
        }

        public int getType() {
            return valueType;
        }
        
        /**
         * The returned type depends on the attribute's valueType: 1 gives the raw String, 2 gives
         * a Boolean and 3 gives an Integer. Callers must cast to match. DOM getAttribute returns
         * an empty string for a missing attribute. That yields "" for type 1, false for type 2 and
         * -1 for type 3.
         */
        public static Object getAttributeValue(ActionRuleAttribute attbuteName, Element ele){
            String secAttr = ele.getAttribute(attbuteName.getValue());

            if(attbuteName.getType() == 1){
                return secAttr;
            }
            else if(attbuteName.getType() == 2){
                return Util.isValid(secAttr)?Boolean.parseBoolean(secAttr):false;
            }
            else if(attbuteName.getType() == 3){
                // A present but non-numeric value throws NumberFormatException, which is not
                // caught here.
                return Util.isValid(secAttr)?Integer.parseInt(secAttr):-1;
            }
            return secAttr;
        }
    }

    class AppAccountPolicy {
        public static final String OIDC_ENABLED = "oidc_enabled";  
    }
    
    enum AppServiceConfiguration {
        IS_CRM_PUSH_DISABLED("is_crm_push_disabled", true),
        AUTO_PROVISION_APPACCOUNT_ID("auto_provision_id"),
        AUTO_PROVISION_SERVICEORG_ID("auto_provision_sorg_id"),
        AUTO_PROVISION_LOOKUP("auto_provision_lookup"),
        PAYMENT_STATUS("payment_status", "ACCOUNT_REAL_STATUS", true),
        RADIUS_POLICY_ORDER("radius_policy_order", "RADIUS_POLICY_ORDER");
        
        private String configName;
        private String voKey;
        private boolean isNeededInVO = false;
        
        AppServiceConfiguration(String configName) {
            this.configName = configName;
        }
        
        AppServiceConfiguration(String configName, String voKey) {
            this.configName = configName;
            this.voKey = voKey;
        }
        
        AppServiceConfiguration(String configName, boolean isNeededInVO) {
            this.configName = configName;
            this.isNeededInVO = isNeededInVO;
        }
        
        AppServiceConfiguration(String configName, String voKey, boolean isNeededInVO) {
            this.configName = configName;
            this.voKey = voKey;
            this.isNeededInVO = isNeededInVO;
        }
        
        public String getConfigName() {
            return configName;
        }
        
        public String getVOKey() {
            // Without an explicit voKey the VO key is the config name upper-cased, so
            // "auto_provision_id" gives "AUTO_PROVISION_ID". isRequiredInVO defaults to false
            // unless passed.
            return this.voKey != null ? this.voKey : this.configName.toUpperCase();
        }
        
        public boolean isRequiredInVO() {
            return isNeededInVO;
        }
    }
    
    enum TokenPairAuthoTokenType {
        TEMPORARY(0), API(1), CLIENT(2), SAML_IDP(3),WIDGET_TICKET(4),MULTIDC_PARENT(5) ,MULTIDC_CHILD(6);

        private int value = 0;

        TokenPairAuthoTokenType(int val) {
            this.value = val;
        }

        public int getIntValue(){
            return this.value;
        }
    }
    
    enum SamlAuthType {
        RELOGIN("_rl_"), LOGIN("_"), ARTIFACT("_ar_");

        private String prefixConst;

        SamlAuthType(String value) {
            this.prefixConst = value;
        }

        public String getPrefixConst() {
            return this.prefixConst;
        }

        /**
         * Builds an ID from the prefix, a UUID with its hyphens removed (32 hex characters) and
         * the current millisecond count, then cuts it to exactly 40 characters. With LOGIN ("_", 1
         * char) only the first 7 digits of the time survive. With RELOGIN or ARTIFACT (4 chars)
         * only the first 4 survive. Those leading digits change slowly, so uniqueness rests on the
         * UUID. The result is at least 40 characters only while the millisecond count has enough
         * digits to fill the gap.
         */
        public String getID() {
            String authToken = UUID.randomUUID().toString();
            authToken = authToken.replaceAll("-", "");
            authToken = this.prefixConst.concat(authToken);
            return (authToken + System.currentTimeMillis()).substring(0, 40);
        }
    }

    /**
     * 0 means INACTIVE and 1 means ACTIVE here. In OAuthRefreshTokenStatus, 0 instead means
     * ORG_NOTACTIVATED.
     */
    public static class OAuthClientStatus {
        public static final int ACTIVE = 1;
        public static final int INACTIVE = 0;
        public static final int USER_INACTIVE = 2;
        public static final int ORG_INACTIVE = 3;
    }

    public static class OAuthClientZidType {
        public static final int USER = 1;
        public static final int APPACCOUNT = 2;
        public static final int OIDC_CLIENT = 3;
        public static final int APP_VERIFY_PARENT_CLIENT = 4;
        public static final int APP_VERIFY_CHILD_CLIENT = 5;
        public static final int SERVICEORG = 6;
        public static final int INTERNAL = 7;
    }

    public static class OAuthRefreshTokenStatus {
        public static final int ACTIVE = 1;
        public static final int ORG_NOTACTIVATED = 0;
        public static final int MFA_INACTIVE = 2;
        public static final int CROSSORG_INACTIVE = 3;
        public static final int MOBILE_INTERNAL_INACTIVE = 4;
        public static final int EXTERNAL_ORG_INACTIVE = 5;
        
        /**
         * isInternal only matters for ACTIVE. CROSSORG_INACTIVE, MOBILE_INTERNAL_INACTIVE and
         * EXTERNAL_ORG_INACTIVE all give INACTIVE_REFRESH_TOKEN. ORG_NOTACTIVATED (0),
         * MFA_INACTIVE (2) and any unknown status fall through to GENERATE_REFRESH_TOKEN.
         */
        public static OAuthConstants.OAuthAuditOpeation getAuditStatusForGeneratingRefreshToken(int status, boolean isInternal) {
            if(status == OAuthRefreshTokenStatus.ACTIVE) {
                return isInternal? OAuthConstants.OAuthAuditOpeation.GENERATE_INT_REFRESH_TOKEN : OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
            } else if(status == OAuthRefreshTokenStatus.CROSSORG_INACTIVE || status == OAuthRefreshTokenStatus.MOBILE_INTERNAL_INACTIVE || status == OAuthRefreshTokenStatus.EXTERNAL_ORG_INACTIVE) {
                return OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN;
            }
            
            return OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
        }
    }

    public static class OAuthApiTokenStatus {
        public static final int ACTIVE = 1;
        public static final int INTERNAL_INACTIVE = 2;
    }

    public enum OAuthTokenRevokeReason {
        user_revoked,
        unknown_revoke,
        user_accesstoken_revoked,
        user_mobile_refreshtoken_expired,
        removal_by_throttler,
        restricted_scope_removal,
        oauth_admin_revoke,
        device_token_blocked,
        client_wl_blocked,
        password_reset_sso_token_removal,
        widget_ticket_revoke,
        widget_ticket_delete,
        password_reset,
        mobile_device_auto_revoke,
        mobile_client_migration,
        internal_client_migration,
        meeting_room_disabled,
        user_deactivated,
        new_device_sign_in,
        password_delete,
        service_revoke;
        
        /**
         * The reason string is the constant name itself, so renaming a constant changes the
         * reported reason.
         */
        public String getReason() {
            return name();
        }
    }
}
