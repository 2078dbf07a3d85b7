package com.zoho.iam2.rest;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtoToZliteUtil {

    /**
     * Copies a RoutingPolicy into its proto form, setting only the fields that carry a value.
     * Unset fields stay at their proto defaults, so the result also works as a partial update. A
     * display name that fails Util.isValid is left out.
     */
    public static Account.RoutingPolicy toRoutingPolicy(RoutingPolicy routingPolicy) {
        Account.RoutingPolicy.Builder routingPolicyBuilder = Account.RoutingPolicy.newBuilder();
        if(Util.isValid(routingPolicy.getDisplayName())) {
            routingPolicyBuilder.setDisplayName(routingPolicy.getDisplayName());
        }
        // A value of -1 means "not set" for enabled, applies-to and the two timeouts. A policy
        // left at -1 produces no field, not a false or negative one.
        if(routingPolicy.getEnabled()!=-1) {
            routingPolicyBuilder.setIsEnabled(routingPolicy.isEnabled());
        }
        if(routingPolicy.getAppliesTo()!=-1) {
            routingPolicyBuilder.setAppliesTo(routingPolicy.getAppliesTo());
        }
        if(routingPolicy.getIdleTimeOut()!=-1) {
            routingPolicyBuilder.setIdleTimeout(routingPolicy.getIdleTimeOut());
        }
        if(routingPolicy.getSessionTimeOut()!=-1) {
            routingPolicyBuilder.setSessionTimeout(routingPolicy.getSessionTimeOut());
        }
        // Proto setters reject null, so allowed modes and clients are set only when present.
        if(routingPolicy.getAllowedModes()!=null) {
            routingPolicyBuilder.setAllowedModes(routingPolicy.getAllowedModes());
        }
        if(routingPolicy.getAllowedClients()!=null) {
            routingPolicyBuilder.setAllowedClients(routingPolicy.getAllowedClients());
        }
        return routingPolicyBuilder.build();
    }

    /**
     * Builds the map-backed PolicyUser from the proto message. A null message gives null rather
     * than an empty user.
     */
    public static PolicyUser toRoutingPolicyUser(Account.RoutingPolicy.RoutingPolicyUser routingPolicyUser) {
        if(routingPolicyUser == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ZID", routingPolicyUser.getZid());
        map.put("ZID_TYPE", routingPolicyUser.getZidType());
        map.put("IS_EXCLUDED", routingPolicyUser.getIsExcluded());
        return new PolicyUser(map);
    }

    /**
     * Reverse of the overload above. There is no null check here, so policyUser must be non-null.
     */
    public static Account.RoutingPolicy.RoutingPolicyUser toRoutingPolicyUser(PolicyUser policyUser) {
        Account.RoutingPolicy.RoutingPolicyUser.Builder policyUserBuilder = Account.RoutingPolicy.RoutingPolicyUser.newBuilder();
        policyUserBuilder.setZid(policyUser.getZid());
        policyUserBuilder.setZidType(policyUser.getZidType());
        policyUserBuilder.setIsExcluded(policyUser.isExcluded());
        return policyUserBuilder.build();
    }

    /**
     * Builds the map-backed SAMLAuthentication from the proto. The zaid comes from the caller
     * because this message does not carry it. Booleans become 1 or 0 because the map form holds
     * integer flags.
     */
    public static SAMLAuthentication toSAMLAuthentication(String zaid, Account.SAMLAuthentication samlAuth) {
        if(samlAuth == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>(19);
        map.put("ZAID", zaid);
        map.put("IDENTIFIER", samlAuth.getSamlId());
        map.put("DISPLAY_NAME", samlAuth.getDisplayName());
        map.put("LOGIN_URL", samlAuth.getLoginUrl());
        map.put("LOGOUT_URL", samlAuth.getLogoutUrl());
        map.put("ARTIFACT_URL", samlAuth.getArtifactUrl());
        map.put("PUBLIC_KEY", samlAuth.getPublicKey());
        map.put("ISSUER", samlAuth.getIssuer());
        map.put("ENABLED",samlAuth.getIsEnabled() ? 1 : 0);
        map.put("SIGN_ENABLED", samlAuth.getIsSignEnabled() ? 1 : 0);
        map.put("LOGIN_BINDING", samlAuth.getLoginBinding());
        map.put("LOGOUT_BINDING", samlAuth.getLogoutBinding());
        map.put("NAME_ID", samlAuth.getNameIdentifier());
        map.put("CERTIFICATE_EXPIRY", samlAuth.getSpCertificateExpiryTime());
        map.put("SIGN_CERTIFICATE", samlAuth.getSpCertificate());
        map.put("SP_PRIVATE_KEY", samlAuth.getSpPrivateKey());
        map.put("SERVICE", samlAuth.getLandingService());
        map.put("NEW_SAML_CONFIG", samlAuth.getIsNewSamlConfig());
        map.put("DOMAINLESS_ENABLED", samlAuth.getIsDomainless() ? 1 : 0);
        map.put("CREATED_TIME", samlAuth.getCreatedTime());
        map.put("MODIFIED_TIME", samlAuth.getModifiedTime());
        // The auth type always comes from the SAML constant, whatever the proto holds.
        map.put("AUTH_TYPE",IdentityProviderApp.IDPAuthType.SAML.getAuthType());
        return new SAMLAuthentication(map);
    }

    /**
     * Proto form of a SAML config for writing. It carries no identifier, timestamps, certificate
     * or key. The unconditional setters are fed the getters as they are, so display name, URLs,
     * public key and issuer must be non-null. Protobuf string setters throw on null.
     */
    public static Account.SAMLAuthentication toSAMLAuthentication(SAMLAuthentication samlAuth) {
        Account.SAMLAuthentication.Builder samlAuthBuilder = Account.SAMLAuthentication.newBuilder();
        samlAuthBuilder.setDisplayName(samlAuth.getDisplayName());
        samlAuthBuilder.setLoginUrl(samlAuth.getLoginURL());
        samlAuthBuilder.setLogoutUrl(samlAuth.getLogoutURL());
        samlAuthBuilder.setArtifactUrl(samlAuth.getArtifactURL());
        samlAuthBuilder.setPublicKey(samlAuth.getPublicKey());
        samlAuthBuilder.setIssuer(samlAuth.getIssuer());
        // As in the other converters, -1 means "not set", so the flag is left out instead of
        // forced to false.
        if(samlAuth.getEnabled()!=-1) {
            samlAuthBuilder.setIsEnabled(samlAuth.isEnabled());
        }
        if(samlAuth.getSignEnabled()!=-1) {
            samlAuthBuilder.setIsSignEnabled(samlAuth.isSignEnabled());
        }
        if(samlAuth.getLoginBinding()!=null) {
            samlAuthBuilder.setLoginBinding(samlAuth.getLoginBinding().getValue());
        }
        if(samlAuth.getLogoutBinding()!=null) {
            samlAuthBuilder.setLogoutBinding(samlAuth.getLogoutBinding().getValue());
        }
        if(samlAuth.getNameIdFormat()!=null) {
            samlAuthBuilder.setNameIdentifier(samlAuth.getNameIdFormat().getValue());
        }
        return samlAuthBuilder.build();
    }

    /**
     * Builds the auth-domain SAML message. Its parent key pairs the SAML identifier, used as the
     * domain name, with the caller's zaid.
     */
    public static Account.AuthDomain.Saml toSaml(String zaid, SAMLAuthentication samlAuth) {
        if(samlAuth == null) {
            return null;
        }
        Account.AuthDomain.Saml.Builder samlAuthBuilder = Account.AuthDomain.Saml.newBuilder();
        Account.AuthDomain.Saml.Parent parent = Account.AuthDomain.Saml.Parent.newBuilder().setDomainName(samlAuth.getIdentifier()).setZaid(zaid).build();
        samlAuthBuilder.setParent(parent);
        samlAuthBuilder.setDisplayName(samlAuth.getDisplayName());
        samlAuthBuilder.setSamlLoginUrl(samlAuth.getLoginURL());
        samlAuthBuilder.setSamlLogoutUrl(samlAuth.getLogoutURL());
        samlAuthBuilder.setPublicKey(samlAuth.getPublicKey());
        samlAuthBuilder.setIssuer(samlAuth.getIssuer());
        if (samlAuth.getEnabled() != -1) {
            samlAuthBuilder.setIsSamlEnabled(samlAuth.isEnabled());
        }
        if (samlAuth.getSignEnabled() != -1) {
            samlAuthBuilder.setIsSignatureEnabled(samlAuth.isSignEnabled());
        }
        if (samlAuth.getLoginBinding() != null) {
            samlAuthBuilder.setLoginBinding(samlAuth.getLoginBinding().getValue());
        }
        if (samlAuth.getLogoutBinding() != null) {
            samlAuthBuilder.setLogoutBinding(samlAuth.getLogoutBinding().getValue());
        }
        if (samlAuth.getNameIdFormat() != null) {
            samlAuthBuilder.setNameIdentifier(samlAuth.getNameIdFormat().getValue());
        }
        // Logout is treated as enabled exactly when a valid logout URL is present. No separate
        // flag is read.
        samlAuthBuilder.setIsSamlLogoutEnabled(IAMUtil.isValid(samlAuth.getLogoutURL()));
        samlAuthBuilder.setIsNewSamlConfig(samlAuth.getNewSAMLConfig());
        samlAuthBuilder.setSamlService(samlAuth.getService());
        samlAuthBuilder.setSpCertificate(samlAuth.getSignatureCertificate());
        samlAuthBuilder.setSpPrivateKey(samlAuth.getSpPrivateKey());
        // Only the value 1 counts as domainless. Any other value, including -1, gives false.
        samlAuthBuilder.setIsDomainless(samlAuth.getDomainLessEnabled() == 1);
        return samlAuthBuilder.build();
    }

    public static RequestParameter toRequestParameter(Account.SAMLAuthentication.SAMLReqParam param) {
        if(param == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("REQUEST_TYPE", param.getRequestType());
        map.put("PARAM_NAME", param.getParamName());
        map.put("PARAM_VALUE", param.getParamValue());
        return new RequestParameter(map);
    }

    /**
     * The proto app id is stored under SERVICE_ID as it is, a string. The reverse converter below
     * writes the numeric service id back through String.valueOf.
     */
    public static SAMLJITAttribute toSamlJITAttribute(Account.SAMLAuthentication.SAMLAttribute attribute) {
        if(attribute == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("SERVICE_ID", attribute.getAppId());
        map.put("FIELD_NAME", attribute.getFieldName());
        map.put("ATTRIBUTE_NAME", attribute.getAttributeName());
        return new SAMLJITAttribute(map);
    }
    
    public static Account.SAMLAuthentication.SAMLAttribute toSAMLAttibute(SAMLJITAttribute attribute) {
        Account.SAMLAuthentication.SAMLAttribute.Builder samlAttrBuilder = Account.SAMLAuthentication.SAMLAttribute.newBuilder();
        samlAttrBuilder.setAppId(String.valueOf(attribute.getServiceId()));
        samlAttrBuilder.setFieldName(attribute.getFieldName());
        samlAttrBuilder.setAttributeName(attribute.getAttributeName());
        return samlAttrBuilder.build();
    }
     
    /**
     * The request type goes out as its getValue() code and comes back in as that raw value.
     * getRequestType() must be non-null here.
     */
    public static Account.SAMLAuthentication.SAMLReqParam toSAMLReqParam(RequestParameter param) {
        Account.SAMLAuthentication.SAMLReqParam.Builder samlReqParamBuilder = Account.SAMLAuthentication.SAMLReqParam.newBuilder();
        samlReqParamBuilder.setParamName(param.getParamName());
        samlReqParamBuilder.setParamValue(param.getParamValue());
        samlReqParamBuilder.setRequestType(param.getRequestType().getValue());
        return samlReqParamBuilder.build();
    }
    
    public static RequestParameter toRequestParameter(Account.JWTAuthentication.JWTReqParam param) {
       if(param == null) {
           return null;
       }
       Map<String, Object> map = new HashMap<String, Object>();
       map.put("REQUEST_TYPE", param.getRequestType());
       map.put("PARAM_NAME", param.getParamName());
       map.put("PARAM_VALUE", param.getParamValue());
       return new RequestParameter(map);
    }
    
    public static Account.JWTAuthentication.JWTReqParam toJWTReqParam(RequestParameter param) {
       Account.JWTAuthentication.JWTReqParam.Builder jwtReqParamBuilder = Account.JWTAuthentication.JWTReqParam.newBuilder();
       jwtReqParamBuilder.setParamName(param.getParamName());
       jwtReqParamBuilder.setParamValue(param.getParamValue());
       jwtReqParamBuilder.setRequestType(param.getRequestType().getValue());
       return jwtReqParamBuilder.build();
    }

    /**
     * Same shape as the SAML overload. The zaid comes from the caller, booleans become 1/0 and the
     * auth type is fixed to JWT.
     */
    public static JWTAuthentication toJWTAuthentication(String zaid, Account.JWTAuthentication jwtAuth) {
        if(jwtAuth == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ZAID", zaid);
        map.put("IDENTIFIER", jwtAuth.getJwtId());
        map.put("DISPLAY_NAME", jwtAuth.getDisplayName());
        map.put("LOGIN_URL", jwtAuth.getLoginUrl());
        map.put("LOGOUT_URL", jwtAuth.getLogoutUrl());
        map.put("ENABLED",jwtAuth.getIsEnabled() ? 1: 0);
        map.put("ALGORITHM", jwtAuth.getAlgorithm());
        map.put("SECRET_KEY", jwtAuth.getKey());
        map.put("CREATED_TIME", jwtAuth.getCreatedTime());
        map.put("MODIFIED_TIME", jwtAuth.getModifiedTime());
        map.put("AUTH_TYPE", IdentityProviderApp.IDPAuthType.JWT.getAuthType());
        return new JWTAuthentication(map);
    }

    /**
     * Like the SAML writer, this sends no identifier or timestamps. Display name, URLs and key
     * must be non-null.
     */
    public static Account.JWTAuthentication toJWTAuthentication(JWTAuthentication jwtAuth) {
        Account.JWTAuthentication.Builder jwtAuthBuilder = Account.JWTAuthentication.newBuilder();
        jwtAuthBuilder.setDisplayName(jwtAuth.getDisplayName());
        jwtAuthBuilder.setLoginUrl(jwtAuth.getLoginURL());
        jwtAuthBuilder.setLogoutUrl(jwtAuth.getLogoutURL());
        jwtAuthBuilder.setKey(jwtAuth.getSecretKey());
        if(jwtAuth.getEnabled()!=-1) {
            jwtAuthBuilder.setIsEnabled(jwtAuth.isEnabled());
        }
        if(jwtAuth.getAlgorithm() !=null) {
            jwtAuthBuilder.setAlgorithm(jwtAuth.getAlgorithm().getValue());
        }
        return jwtAuthBuilder.build();
    }

    /**
     * The auth-domain JWT configuration has no display name or timestamps. The name is fixed to
     * "JWT", and zaid and identifier are taken from the parent key.
     */
    public static JWTAuthentication toJWTAuthentication(Account.AuthDomain.JWTConfiguration jwtAuth) {
        if(jwtAuth == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ZAID", jwtAuth.getParent().getZaid());
        map.put("IDENTIFIER", jwtAuth.getParent().getDomainName());
        map.put("DISPLAY_NAME", "JWT");
        map.put("LOGIN_URL", jwtAuth.getLoginUrl());
        map.put("LOGOUT_URL", jwtAuth.getLogoutUrl());
        map.put("ENABLED",jwtAuth.getIsEnabled() ? 1: 0);
        map.put("ALGORITHM", jwtAuth.getAlgorithm());
        map.put("SECRET_KEY", jwtAuth.getKey());
        map.put("AUTH_TYPE", IdentityProviderApp.IDPAuthType.JWT.getAuthType());
        return new JWTAuthentication(map);
    }

    /**
     * Returns the builder, not a built message, so the caller can add more fields before building.
     * A null input gives null. A string field is set only when IAMUtil.isValid accepts it, and an
     * enabled value of -1 is skipped.
     */
    public static Account.OIDCAuthentication.Builder toOIDCAuthentication(OIDCAuthentication oidcAuth) {
        if(oidcAuth != null) {
            Account.OIDCAuthentication.Builder oidcAuthBuildr = Account.OIDCAuthentication.newBuilder();
            if(IAMUtil.isValid(oidcAuth.getDisplayName())) {
                oidcAuthBuildr.setDisplayName(oidcAuth.getDisplayName());
            }
            if(IAMUtil.isValid(oidcAuth.getClientId())) {
                oidcAuthBuildr.setClientId(oidcAuth.getClientId());
            }
            if(IAMUtil.isValid(oidcAuth.getClientSecret())) {
                oidcAuthBuildr.setClientSecret(oidcAuth.getClientSecret());
            }
            if(IAMUtil.isValid(oidcAuth.getOIDCScopesAsString())) {
                oidcAuthBuildr.setScopes(oidcAuth.getOIDCScopesAsString());
            }
            if(IAMUtil.isValid(oidcAuth.getAuthorizationURL())) {
                oidcAuthBuildr.setAuthorizationUrl(oidcAuth.getAuthorizationURL());
            }
            if(IAMUtil.isValid(oidcAuth.getTokenURL())) {
                oidcAuthBuildr.setTokenUrl(oidcAuth.getTokenURL());
            }
            if(oidcAuth.getTokenAuthMethod()!=null) {
                oidcAuthBuildr.setTokenAuthMethod(oidcAuth.getTokenAuthMethod().getType());
            }
            if(IAMUtil.isValid(oidcAuth.getUserinfoURL())) {
                oidcAuthBuildr.setUserinfoUrl(oidcAuth.getUserinfoURL());
            }
            if(IAMUtil.isValid(oidcAuth.getLogoutURL())) {
                oidcAuthBuildr.setLogoutUrl(oidcAuth.getLogoutURL());
            }
            if(oidcAuth.getEnabled()!=-1) {
                oidcAuthBuildr.setIsEnabled(oidcAuth.isEnabled());
            }
            return oidcAuthBuildr;
        }
        return null;
    }

    /**
     * The service id is written as a string, matching the SAML attribute converter. A null input
     * gives null.
     */
    public static Account.OIDCAuthentication.OIDCAttribute toOIDCAttibute(OIDCCustomAttribute attribute) {
        if(attribute != null) {
            Account.OIDCAuthentication.OIDCAttribute.Builder oidcAttrBuildr = Account.OIDCAuthentication.OIDCAttribute.newBuilder();
            oidcAttrBuildr.setAppId(String.valueOf(attribute.getServiceId()));
            oidcAttrBuildr.setFieldName(attribute.getFieldName());
            oidcAttrBuildr.setAttributeName(attribute.getAttributeName());
            return oidcAttrBuildr.build();
        }
        return null;
    }
    /**
     * Map form of an OIDC config. The zaid comes from the caller, the enabled flag becomes 1/0 and
     * the auth type is fixed to OIDC.
     */
    public static OIDCAuthentication toOIDCAuthentication(String zaid, Account.OIDCAuthentication oidcAuth) {
        if(oidcAuth != null) {
            Map<String, Object> map = new HashMap<String, Object>(14);
            map.put("ZAID", zaid);
            map.put("IDENTIFIER", oidcAuth.getOidcId());
            map.put("DISPLAY_NAME", oidcAuth.getDisplayName());
            map.put("CLIENT_ID", oidcAuth.getClientId());
            map.put("CLIENT_SECRET", oidcAuth.getClientSecret());
            map.put("SCOPES", oidcAuth.getScopes());
            map.put("AUTHORIZATION_URL", oidcAuth.getAuthorizationUrl());
            map.put("TOKEN_URL", oidcAuth.getTokenUrl());
            map.put("TOKEN_AUTH_METHOD", oidcAuth.getTokenAuthMethod());
            map.put("USERINFO_URL", oidcAuth.getUserinfoUrl());
            map.put("LOGOUT_URL", oidcAuth.getLogoutUrl());
            map.put("ENABLED", oidcAuth.getIsEnabled()?1:0);
            map.put("CREATED_TIME", oidcAuth.getCreatedTime());
            map.put("MODIFIED_TIME", oidcAuth.getModifiedTime());
            map.put("AUTH_TYPE", IdentityProviderApp.IDPAuthType.OIDC.getAuthType());
            return new OIDCAuthentication(map);
        }
        return null;
    }

    public static OIDCCustomAttribute toOIDCJITAttribute (Account.OIDCAuthentication.OIDCAttribute attribute) {
        if(attribute != null) {
            Map<String, Object> map = new HashMap<String, Object>(3);
            map.put("SERVICE_ID", attribute.getAppId());
            map.put("FIELD_NAME", attribute.getFieldName());
            map.put("ATTRIBUTE_NAME", attribute.getAttributeName());
            return new OIDCCustomAttribute(map);
        }
        return null;
    }

    /**
     * Merges the three kinds into one list in a fixed order: SAML first, then JWT, then OIDC, each
     * in array order. If every array is null or empty, the result is null, not an empty list.
     */
    public static List<IdentityProviderApp> toIdentityProviderApp(String zaid, Account.SAMLAuthentication[] samlAuths, Account.JWTAuthentication[] jwtAuths, Account.OIDCAuthentication[] oidcAuths) {
        List<IdentityProviderApp> idpAppList = null;
        if(samlAuths!=null && samlAuths.length>0) {
            // The initial capacity fits only the first non-empty array. Later arrays grow the list
            // as needed.
            idpAppList = new ArrayList<>(samlAuths.length);
            for (Account.SAMLAuthentication samlAuth : samlAuths) {
                idpAppList.add(getIdentityProviderApp(zaid, samlAuth.getSamlId(), samlAuth.getDisplayName(), samlAuth.getIsEnabled(), samlAuth.getCreatedTime(), samlAuth.getModifiedTime(), IdentityProviderApp.IDPAuthType.SAML.getAuthType()));
            }
        }
        if(jwtAuths!=null && jwtAuths.length>0) {
            // Reuses the list started by an earlier kind, so entries from all three kinds end up
            // in the same list.
            idpAppList = idpAppList == null? new ArrayList<>(jwtAuths.length) : idpAppList;
            for (Account.JWTAuthentication jwtAuth : jwtAuths) {
                idpAppList.add(getIdentityProviderApp(zaid, jwtAuth.getJwtId(), jwtAuth.getDisplayName(), jwtAuth.getIsEnabled(), jwtAuth.getCreatedTime(), jwtAuth.getModifiedTime(), IdentityProviderApp.IDPAuthType.JWT.getAuthType()));
            }
        }
        if(oidcAuths!=null && oidcAuths.length>0) {
            idpAppList = idpAppList == null ? new ArrayList<>(oidcAuths.length):idpAppList;
            for (Account.OIDCAuthentication oidcAuth : oidcAuths) {
                idpAppList.add(getIdentityProviderApp(zaid, oidcAuth.getOidcId(), oidcAuth.getDisplayName(), oidcAuth.getIsEnabled(), oidcAuth.getCreatedTime(), oidcAuth.getModifiedTime(), IdentityProviderApp.IDPAuthType.OIDC.getAuthType()));
            }
        }
        return idpAppList;
    }
    
}
